/*
 * Turns the hour and minute picked in a time picker into a count of minutes. It shows that count
 * as a duration in the text view and saves it as a string preference under the view's tag.
 */
package app.ui.dialogs;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import app.util.PreferenceUtils;

import net.welvivan.shifttracking.classes.PreferenceDayPlan;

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

        // The picked clock time is read as a length of time. For example, 2 h 30 min gives 150.
        long minuteOfDay = (long) (hour * 60) + (long) minute;

        String durationText = AppUtils.getInstance().formatDuration(minuteOfDay, "-", mView.getContext());
        mView.setText(durationText);

        // The view's tag must be a String, which is the preference key. The stored value is the
        // minute count, not the formatted text.
        PreferenceUtils.putString(mView.getContext(), (String) mView.getTag(), String.valueOf(minuteOfDay));
    }
}
