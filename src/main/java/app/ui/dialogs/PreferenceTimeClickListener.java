/*
 * When a time preference row is clicked, opens a TimePickerDialogFragment in duration mode. The
 * picker is titled by the summary view's content description and preset from the preference stored
 * under the summary view's tag. The chosen value comes back through PreferenceTimeSetListener.
 */
package app.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import app.util.PreferenceUtils;
import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;
import net.welvivan.shifttracking.classes.PreferenceTimePicker;

public final class PreferenceTimeClickListener implements View.OnClickListener {
    public final PreferenceTimePicker preference;

    public PreferenceTimeClickListener(PreferenceTimePicker preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(View main) {
        PreferenceTimePicker timePicker = preference;

        // The clicked view must contain a TextView with id summary, and its tag must be the
        // preference key as a String.
        TextView summary = (TextView) main.findViewById(R.id.summary);

        TimePickerDialogFragment pick = new TimePickerDialogFragment(timePicker.context,
                summary.getContentDescription().toString(),
                PreferenceUtils.getString(timePicker.context, (String) summary.getTag()),
                new PreferenceTimeSetListener(timePicker, summary),
                TimePickerDialogFragment.MODE_DURATION);

        // The preference's context must resolve to a MainActivity, whose fragment manager shows
        // the picker; any other Activity type throws ClassCastException.
        pick.show(((MainActivity) PreferenceTimePicker.findActivity(timePicker.context)).getSupportFragmentManager(), "TimePicker");
    }
}
