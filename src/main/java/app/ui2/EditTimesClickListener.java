/*
 * Builds an AlertDialog titled with the shift's display date. Its positive and neutral buttons are
 * wired to DeleteShiftListener and DayOffClickListener, each given the same row holder, shift and
 * list; Cancel has no listener, so it only closes the dialog.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.shift.store.Shift;
import net.welvivan.shifttracking.R;

/**
 * The edit control of a history row: offers deleting the day (DeleteShiftListener) or marking it
 * a day off (DayOffClickListener). Both keep the list's scroll place.
 */
public final class EditTimesClickListener implements View.OnClickListener {
    public final HistoryFragment.RecordRowHolder adapter;
    public final View row;
    public final TextView startText;
    public final TextView endText;
    public final Shift shift;
    public final ListView listView;
    public final TextView noteText;

    public EditTimesClickListener(HistoryFragment.RecordRowHolder adapter, View row, TextView startText, TextView endText, Shift shift, ListView listView, TextView noteText) {
        this.adapter = adapter;
        this.row = row;
        this.startText = startText;
        this.endText = endText;
        this.shift = shift;
        this.listView = listView;
        this.noteText = noteText;
    }

    @Override
    public final void onClick(View v) {
        // The dialog uses the HistoryFragment's context, read at tap time.
        Context context = this.adapter.historyFragment.context;
        // A new dialog is built per tap, and both button listeners are made here, so each captures
        // the shift this row was bound to.
        new AlertDialog.Builder(context)
                .setTitle(this.shift.getDisplayDate())
                .setPositiveButton(context.getString(R.string.delete), new DeleteShiftListener(this.adapter, this.shift, this.listView))
                .setNeutralButton(context.getString(R.string.my_day_off), new DayOffClickListener(this.adapter, this.shift, this.listView))
                .setNegativeButton(context.getString(R.string.cancel), null)
                .show();
    }
}
