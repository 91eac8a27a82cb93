/*
 * Binds rows of an editable history list. SimpleAdapter fills each row, and then the start and end
 * fields are coloured by their changed flags in the row map. Both fields are limited by a time
 * filter. Each field also gets a focus listener that writes edits back into the shared rows list.
 * WorkStartFocusListener sets a flag and calls notifyDataSetChanged, and that is what makes the
 * next getView draw the field in the highlight colour.
 */
package app.ui2;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.welvivan.shifttracking.R;

public class FastEditListAdapter extends SimpleAdapter {

    public final HistoryFragment historyFragment;
    /**
     * Read by position, so every index the adapter shows must hold a HashMap; the focus listeners
     * built below share this same list.
     */
    public final ArrayList rows;

    public FastEditListAdapter(HistoryFragment historyFragment, Context context,
                               List data, int resource,
                               String[] from, int[] to,
                               ArrayList rows) {
        super(context, data, resource, from, to);
        this.historyFragment = historyFragment;
        this.rows = rows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = super.getView(position, convertView, parent);

        EditText workStart = v.findViewById(R.id.work_start);
        EditText workEnd = v.findViewById(R.id.work_end);
        EditText workNote = v.findViewById(R.id.notes);

        // Only the exact string "1" marks a field as changed; a missing key or any other value
        // gives the dark text colour.
        if (Objects.equals(((HashMap) this.rows.get(position)).get("work_start_changed"), "1")) {
            workStart.setTextColor(this.historyFragment.context.getResources().getColor(
                    R.color.colorDelete));
        } else {
            workStart.setTextColor(
                    this.historyFragment.context.getResources().getColor(R.color.colorTextDark));
        }

        if (Objects.equals(((HashMap) this.rows.get(position)).get("work_end_changed"), "1")) {
            workEnd.setTextColor(this.historyFragment.context.getResources().getColor(
                    R.color.colorDelete));
        } else {
            workEnd.setTextColor(
                    this.historyFragment.context.getResources().getColor(R.color.colorTextDark));
        }

        // Filters and listeners are made anew on every getView, so a recycled row view is bound to
        // its current position rather than the one it showed before.
        workStart.setFilters(new InputFilter[]{new HistoryFragment.TimeRangeFilter()});
        workEnd.setFilters(new InputFilter[]{new HistoryFragment.TimeRangeFilter()});

        workStart.setOnFocusChangeListener(
                new WorkStartFocusListener(this, this.rows, position));

        workEnd.setOnFocusChangeListener(
                new WorkEndFocusListener(this, this.rows, position));

        workNote.setOnFocusChangeListener(
                new NoteFocusListener(this.rows, position));

        return v;
    }

}
