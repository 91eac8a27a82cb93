/*
 * Reacts to the active switch of one day row: checking it shows the start, end and note fields and
 * darkens the date, while unchecking greys the date and hides those fields. Each instance is bound
 * to one row's views and to one index into items, so a change only touches that row's HashMap.
 */
package app.ui2;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.welvivan.shifttracking.R;

public final class DayActiveToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ShiftDayAdapter adapter;
    public final TextView dateText;
    public final TextView startText;
    public final TextView endText;
    public final EditText noteText;
    /**
     * One HashMap per row, shared with ShiftDayAdapter; position must be the index of the row
     * whose views were passed in, or the toggle writes into another day.
     */
    public final ArrayList items;
    public final int position;

    public DayActiveToggleListener(ShiftDayAdapter adapter, TextView dateText, TextView startText, TextView endText, EditText noteText, ArrayList items, int position) {
        this.adapter = adapter;
        this.dateText = dateText;
        this.startText = startText;
        this.endText = endText;
        this.noteText = noteText;
        this.items = items;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The "active" value written below is what ShiftDayAdapter.getView reads when it rebinds
        // the row, and it treats anything but "0" as active. This keeps the state after the view
        // is recycled.
        if (isChecked) {
            dateText.setTextColor(adapter.fragment.context.getResources().getColor(R.color.colorTextDark));
            startText.setVisibility(View.VISIBLE);
            endText.setVisibility(View.VISIBLE);
            noteText.setVisibility(View.VISIBLE);
            ((HashMap) items.get(position)).put("active", "1");
        } else {
            dateText.setTextColor(adapter.fragment.context.getResources().getColor(R.color.colorGray));
            // INVISIBLE, so the time and note fields vanish but keep their layout space.
            startText.setVisibility(View.INVISIBLE);
            endText.setVisibility(View.INVISIBLE);
            noteText.setVisibility(View.INVISIBLE);
            ((HashMap) items.get(position)).put("active", "0");
        }
    }
}
