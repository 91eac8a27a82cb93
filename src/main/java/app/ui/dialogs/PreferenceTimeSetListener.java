/*
 * Receives the time picked for a time preference, shows it as a duration and saves the total
 * minutes under the summary view's tag.
 */
package app.ui.dialogs;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import app.util.PreferenceUtils;

import net.welvivan.shifttracking.classes.PreferenceTimePicker;

public final class PreferenceTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final PreferenceTimePicker preference;
    public final TextView textView;

    public PreferenceTimeSetListener(PreferenceTimePicker preference, TextView textView) {
        this.preference = preference;
        this.textView = textView;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hour, int minute) {
        PreferenceTimePicker timePicker = preference;
        TextView mView = textView;

        // Hours and minutes become total minutes, so 1:45 gives 105.
        long minuteOfDay = (long) (hour * 60) + (long) minute;

        String durationText = AppUtils.getInstance().formatDuration(minuteOfDay, "-", timePicker.context);
        mView.setText(durationText);

        // The count is stored as a decimal string such as "105", using the preference's context,
        // under the key in the view's tag.
        PreferenceUtils.putString(timePicker.context, (String) mView.getTag(), String.valueOf(minuteOfDay));
    }
}
