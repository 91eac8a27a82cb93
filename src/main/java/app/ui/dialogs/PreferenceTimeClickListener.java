package app.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;
import net.welvivan.shifttracking.classes.PreferenceTimePicker;

/**
 * Opens a time picker for the row's summary label. The label's content description and tag feed
 * the picker, and PreferenceTimeSetListener writes the result back to the same label.
 */
public final class PreferenceTimeClickListener implements View.OnClickListener {
    public final PreferenceTimePicker preference;

    public PreferenceTimeClickListener(PreferenceTimePicker preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(View main) {
        PreferenceTimePicker timePicker = preference;

        TextView summary = (TextView) main.findViewById(R.id.summary);

        TimePickerDialogFragment pick = new TimePickerDialogFragment(net.welvivan.shifttracking.R,
                summary.getContentDescription().toString(),
                d.c.b.c.a.B(net.welvivan.shifttracking.R, (String) summary.getTag()),
                new PreferenceTimeSetListener(timePicker, summary),
                1);

        // Shown under the tag "TimePicker". The hosting activity must be a MainActivity, or the
        // cast throws.
        pick.J0(((MainActivity) PreferenceTimePicker.findActivity(net.welvivan.shifttracking.R)).n(), "TimePicker");
    }
}
