package app.ui.dialogs;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import net.welvivan.shifttracking.classes.PreferenceDayPlan;

/**
 * The picker is used as a duration input, not a clock time.
 */
public final class DayPlanDurationTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final PreferenceDayPlan.DurationClickListener dayPlan;
    public final TextView textView;

    public DayPlanDurationTimeSetListener(PreferenceDayPlan.DurationClickListener dayPlan, TextView textView) {
        this.dayPlan = dayPlan;
        this.textView = textView;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hour, int minute) {
        PreferenceDayPlan.DurationClickListener clickListener = dayPlan;
        TextView mView = textView;

        // Converts the picked hours and minutes to total minutes, e.g. 1:30 -> 90. That number is
        // stored as text.
        long minuteOfDay = (long) (hour * 60) + (long) minute;

        String durationText = AppUtils.getInstance().formatMinutes(minuteOfDay, "-", net.welvivan.shifttracking.R);
        mView.setText(durationText);

        d.c.b.c.a.a0(net.welvivan.shifttracking.R, (String) mView.getTag(), String.valueOf(minuteOfDay));
    }
}
