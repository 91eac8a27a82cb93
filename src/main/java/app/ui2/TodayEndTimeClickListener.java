/*
 * End-time control of the Today tab. Each tap reads timeText, opens a clock-mode
 * TimePickerDialogFragment titled change_time_header on it, and gives TimeSetListener the fragment
 * so that the result updates the fragment's shift. The picker is shown through the fragment's
 * parent fragment manager under the tag "TimePicker".
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import app.ui.dialogs.TimePickerDialogFragment;
import net.welvivan.shifttracking.R;

/**
 * Opens a time picker preset to the text currently shown; the picked value goes to TimeSetListener
 * for this fragment.
 */
public final class TodayEndTimeClickListener implements View.OnClickListener {
    public final TodayFragment fragment;
    public final TextView timeText;

    public TodayEndTimeClickListener(final TodayFragment fragment, final TextView timeText) {
        this.fragment = fragment;
        this.timeText = timeText;
    }

    @Override
    public final void onClick(final View v) {
        final TodayFragment fragment = this.fragment;
        final TextView timeText = this.timeText;
        // Text that is not "HH:mm", such as the "-" shown for an unset end, opens the picker on
        // the current time.
        new TimePickerDialogFragment(fragment.context, fragment.context.getResources().getString(R.string.change_time_header), timeText.getText().toString(), new TimeSetListener(fragment)).show(fragment.getParentFragmentManager(), "TimePicker");
    }
}
