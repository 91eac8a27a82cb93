/*
 * Binds a list of days in which each row has an active switch, start and end times and a note.
 * Each row is backed by the HashMap at the same position in items. getView colours the row and
 * shows or hides its fields from the map's "active", "work_start_changed" and "work_end_changed"
 * values. It then attaches per-row listeners that write edits back into that map, so edits live in
 * the maps and survive scrolling and view reuse. The fragment is used only for its context in
 * colour lookups.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.welvivan.shifttracking.R;

public class ShiftDayAdapter extends SimpleAdapter {
    /**
     * Indexed by the same position as the data given to super, so both lists must line up row for
     * row.
     */
    public final ArrayList items;
    public final HistoryFragment fragment;

    public ShiftDayAdapter(HistoryFragment fragment, Context context, List data, int resource, String[] from, int[] to, ArrayList items2) {
        super(context, data, resource, from, to);
        this.fragment = fragment;
        this.items = items2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int i = position;
        View view = super.getView(position, convertView, parent);
        TextView dateText = (TextView) view.findViewById(R.id.date);
        TextView startText = (TextView) view.findViewById(R.id.work_start);
        TextView endText = (TextView) view.findViewById(R.id.work_end);
        EditText noteText = (EditText) view.findViewById(R.id.notes);
        // Both branches set colour and visibility because convertView may still carry the previous
        // row's state. INVISIBLE fields keep their space.
        if (Objects.equals(((HashMap) this.items.get(i)).get("active"), "0")) {
            dateText.setTextColor(this.fragment.context.getResources().getColor(R.color.colorGray));
            startText.setVisibility(View.INVISIBLE);
            endText.setVisibility(View.INVISIBLE);
            noteText.setVisibility(View.INVISIBLE);
        } else {
            dateText.setTextColor(this.fragment.context.getResources().getColor(R.color.colorTextDark));
            startText.setVisibility(View.VISIBLE);
            endText.setVisibility(View.VISIBLE);
            noteText.setVisibility(View.VISIBLE);
        }
        // WorkStartTimeSetListener sets work_start_changed to "1" after a pick, so an edited start
        // stays colorDelete when the row is rebound. Any other value resets the colour, which a
        // recycled view needs.
        if (Objects.equals(((HashMap) this.items.get(i)).get("work_start_changed"), "1")) {
            startText.setTextColor(this.fragment.context.getResources().getColor(R.color.colorDelete));
        } else {
            startText.setTextColor(this.fragment.context.getResources().getColor(R.color.colorTextDark));
        }
        if (Objects.equals(((HashMap) this.items.get(i)).get("work_end_changed"), "1")) {
            endText.setTextColor(this.fragment.context.getResources().getColor(R.color.colorDelete));
        } else {
            endText.setTextColor(this.fragment.context.getResources().getColor(R.color.colorTextDark));
        }
        ((SwitchMaterial) view.findViewById(R.id.day_active)).setOnCheckedChangeListener(new DayActiveToggleListener(this, dateText, startText, endText, noteText, this.items, position));
        startText.setOnClickListener(new TimePickClickListener(this, startText, this.items, i));
        endText.setOnClickListener(new TimeEditClickListener(this, endText, this.items, i));
        // Note text goes back to the map through a focus-change listener rather than on each
        // keystroke.
        noteText.setOnFocusChangeListener(new ShiftNoteFocusListener(this.items, i));
        return view;
    }
}
