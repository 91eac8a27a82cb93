/*
 * Formats the picked hour and minute as a zero-padded HH:mm clock time. It shows that text in the
 * text view and saves the same text as a preference keyed by the view's tag.
 */
package app.ui.dialogs;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

import app.util.PreferenceUtils;

import net.welvivan.shifttracking.classes.PreferenceDayPlan;

public final class DayPlanTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final PreferenceDayPlan.TimeClickListener dayPlan;
    public final TextView textView;

    public DayPlanTimeSetListener(PreferenceDayPlan.TimeClickListener dayPlan, TextView textView) {
        this.dayPlan = dayPlan;
        this.textView = textView;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hour, int minute) {
        PreferenceDayPlan.TimeClickListener clickListener = dayPlan;
        TextView mView = textView;

        StringBuilder sb = new StringBuilder();
        Locale locale = Locale.getDefault();
        String format = "%02d";
        Object objAr = hour;
        // %02d pads to two digits, so an hour of 7 and a minute of 5 give "07:05". The default
        // locale decides which digits are used.
        String timeFormatted = String.format(locale, format, objAr);
        StringBuilder tmp = sb.append(timeFormatted + ":");
        objAr = tmp.append(String.format(locale, "%02d", minute));

        String newTime = objAr.toString();

        mView.setText(newTime);

        // The stored value is the display text itself, so anything that reads this key must parse
        // HH:mm rather than a minute count.
        PreferenceUtils.putString(mView.getContext(), (String) mView.getTag(), newTime);
    }
}
