/*
 * Runs when the neutral button of a history row's edit dialog is tapped. It changes the Shift
 * object itself, writes it through the HistoryFragment's store, and then rebuilds the list through
 * HistoryFragment.ensureContextAndRefresh.
 */
package app.ui2;

import android.content.DialogInterface;
import android.widget.ListView;

import app.shift.store.Shift;

/**
 * Dialog button handler that sets the shift's active flag to "1", saves it and refreshes the
 * history list.
 */
public final class DayOffClickListener implements DialogInterface.OnClickListener {
    public final HistoryFragment.RecordRowHolder adapter;
    public final Shift shift;
    public final ListView listView;

    public DayOffClickListener(final HistoryFragment.RecordRowHolder adapter, final Shift shift, final ListView listView) {
        this.adapter = adapter;
        this.shift = shift;
        this.listView = listView;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final HistoryFragment.RecordRowHolder adapter = this.adapter;
        final Shift shift = this.shift;
        final ListView listView = this.listView;

        // The row's own Shift instance is changed, so the in-memory object carries the new flag
        // even before the reload.
        shift.setActive("1");
        // Saved before the refresh, so that the reloaded list reads the new value from the store.
        adapter.historyFragment.historyStore.saveShift(shift);
        // The list state is captured before the refresh so the fragment can restore the scroll
        // position afterwards.
        adapter.historyFragment.savedListState = listView.onSaveInstanceState();
        HistoryFragment.ensureContextAndRefresh(adapter.historyFragment);
    }
}
