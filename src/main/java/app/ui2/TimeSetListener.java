package app.ui2;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

import app.shift.store.Shift;
import common.util.text.format.Strings;
import net.welvivan.shifttracking.R;

/**
 * Applies a picked time to a shift and saves it, then refreshes the worked-time and difference
 * views.
 */
public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final ShiftListAdapter adapter;
    public final TextView timeView;
    public final Shift entry;
    public final TextView summaryView;
    public final TextView differenceView;

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        StringBuilder builder = new StringBuilder();
        String time = builder.append(String.format(Strings.appendFormatted(Locale.getDefault(), "%02d",
                new Object[]{hourOfDay}, builder, ":"), "%02d", minute)).toString();
        this.timeView.setText(time);
        this.timeView.setTextColor(this.adapter.fragment.context.getResources().getColor(R.color.colorDelete));
        this.entry.setTime(time);
        // Set before saveShift so the stored row carries state "3".
        this.entry.state = "3";
        this.adapter.fragment.dbHelper.saveShift(this.entry);
        this.summaryView.setText(this.entry.getWorkedTime());
        long overtime = this.entry.getOvertime();
        long undertime = this.entry.getUndertime();
        // Overtime shows as "+" and wins if both are positive. Undertime shows as "-". When both
        // are 0 the text is a bare "-".
        String difference = "-";
        if (overtime > 0L) {
            difference = Strings.newBuilder("+").append(this.entry.getOvertimeText()).toString();
        } else if (undertime > 0L) {
            difference = Strings.newBuilder("-").append(this.entry.getUndertimeText()).toString();
        }
        this.differenceView.setText(difference);
    }

    public TimeSetListener(ShiftListAdapter shiftListAdapter, TextView textView, Shift shift, TextView textView2, TextView textView3) {
        this.adapter = shiftListAdapter;
        this.timeView = textView;
        this.entry = shift;
        this.summaryView = textView2;
        this.differenceView = textView3;
    }
}
