/*
 * Writes a picked work-end time into one row of an in-memory records list and into the row's view;
 * it writes no database itself.
 */
package app.ui2;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.util.Strings;
import net.welvivan.shifttracking.R;

public final class WorkEndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final ShiftDayAdapter fragment;
    public final View timeView;
    public final ArrayList records;
    public final int position;

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        StringBuilder builder = new StringBuilder();
        String time = builder.append(String.format(Strings.appendFormatted(Locale.getDefault(), "%02d",
                new Object[]{hourOfDay}, builder, ":"), "%02d", minute)).toString();
        // The view passed in must be a TextView, since it is cast here; colorDelete marks the time
        // as edited.
        TextView textView = (TextView) this.timeView;
        textView.setText(time);
        // The row at position must be a HashMap; it gets the new time under work_end and the flag
        // "1" under work_end_changed, marking the row as edited.
        textView.setTextColor(this.fragment.fragment.context.getResources().getColor(R.color.colorDelete));
        ((HashMap) this.records.get(this.position)).put("work_end", time);
        ((HashMap) this.records.get(this.position)).put("work_end_changed", "1");
    }

    public WorkEndTimeSetListener(ShiftDayAdapter shiftDayAdapter, View view, ArrayList arrayList, int position) {
        this.fragment = shiftDayAdapter;
        this.timeView = view;
        this.records = arrayList;
        this.position = position;
    }
}
