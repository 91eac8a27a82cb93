/*
 * Handles the time chosen for a row's start. It shows the time in the row's text view in
 * colorDelete and stores it under "work_start" in that row's map. It also sets
 * "work_start_changed" to "1", which ShiftDayAdapter reads to keep the colour when the row is
 * rebound.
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

public final class WorkStartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final ShiftDayAdapter adapter;
    public final View timeView;
    public final ArrayList items;
    public final int position;

    public WorkStartTimeSetListener(ShiftDayAdapter adapter, View timeView, ArrayList items, int position) {
        this.adapter = adapter;
        this.timeView = timeView;
        this.items = items;
        this.position = position;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        StringBuilder builder = new StringBuilder();
        // "HH:mm"
        String time = builder.append(String.format(Strings.appendFormatted(Locale.getDefault(), "%02d",
                new Object[]{Integer.valueOf(hourOfDay)}, builder, ":"), "%02d", Integer.valueOf(minute))).toString();
        // timeView must be a TextView, or this cast throws.
        TextView textView = (TextView) timeView;
        textView.setText(time);
        textView.setTextColor(adapter.fragment.context.getResources().getColor(R.color.colorDelete));
        ((HashMap) items.get(position)).put("work_start", time);
        ((HashMap) items.get(position)).put("work_start_changed", "1");
    }
}
