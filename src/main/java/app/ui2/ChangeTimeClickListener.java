/*
 * Gathers what is needed to edit one history row's time, but leaves the change itself to
 * EditTimeSetListener; this class only builds and shows the picker.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.shift.store.Shift;
import app.ui.dialogs.TimePickerDialogFragment;
import net.welvivan.shifttracking.R;

/**
 * Opens a time picker on a history row's end time, prefilled with the shown text. The chosen time
 * goes to an EditTimeSetListener holding the same adapter, shift and worked and difference views.
 */
public final class ChangeTimeClickListener implements View.OnClickListener {
    public final HistoryFragment.RecordRowHolder adapter;
    public final TextView timeView;
    public final Shift shift;
    public final TextView hoursView;
    public final TextView diffView;

    public ChangeTimeClickListener(HistoryFragment.RecordRowHolder adapter, TextView timeView, Shift shift, TextView hoursView, TextView diffView) {
        this.adapter = adapter;
        this.timeView = timeView;
        this.shift = shift;
        this.hoursView = hoursView;
        this.diffView = diffView;
    }

    @Override
    public final void onClick(View v) {
        // The context and the fragment manager both come from the row holder's HistoryFragment,
        // read at tap time.
        Context context = this.adapter.historyFragment.context;
        // The four-argument constructor means clock mode, so text that is not a valid "HH:mm",
        // such as "-", opens the picker on the current time.
        new TimePickerDialogFragment(context, context.getResources().getString(R.string.change_time_header),
                this.timeView.getText().toString(),
                new EditTimeSetListener(this.adapter, this.timeView, this.shift, this.hoursView, this.diffView))
                .show(this.adapter.historyFragment.getParentFragmentManager(), "TimePicker");
    }
}
