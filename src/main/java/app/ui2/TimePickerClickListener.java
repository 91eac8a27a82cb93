/*
 * Opens a TimePickerDialogFragment titled with the change-time header and prefilled with the
 * clicked time label's current text. It hands the row holder, that label, the shift and the row's
 * start and end labels to a TimeSetListener, which handles the chosen time.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.shift.store.Shift;
import app.ui.dialogs.TimePickerDialogFragment;
import net.welvivan.shifttracking.R;

public final class TimePickerClickListener implements View.OnClickListener {

  @Override
  public final void onClick(View v) {
    // The context and the fragment manager are read from the holder's history fragment when the
    // click happens, not captured at construction.
    Context context = this.adapter.historyFragment.context;
    new TimePickerDialogFragment(context, context.getResources().getString(R.string.change_time_header),
        this.timeView.getText().toString(),
        new TimeSetListener(this.adapter, this.timeView, this.shift, this.startView, this.endView))
        .show(this.adapter.historyFragment.getParentFragmentManager(), "TimePicker");
  }


  public TimePickerClickListener(HistoryFragment.RecordRowHolder adapter, TextView timeView, Shift shift, TextView startView, TextView endView) {
    this.adapter = adapter;
    this.timeView = timeView;
    this.shift = shift;
    this.startView = startView;
    this.endView = endView;
  }


  public final HistoryFragment.RecordRowHolder adapter;

  public final TextView timeView;
  public final Shift shift ;
  public final TextView startView;
  public final TextView endView;
}
