/*
 * Confirm-button handler for deleting a history entry: removes the entry's day from the shifts
 * table, then reloads the history list while keeping its scroll position.
 */
package app.ui2;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.ListView;

import app.shift.store.Shift;

public final class DeleteShiftListener implements DialogInterface.OnClickListener {
    public final HistoryFragment.RecordRowHolder adapter;
    public final Shift shift;
    public final ListView listView;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SQLiteOpenHelper dbHelper = this.adapter.historyFragment.historyStore;
        String day = this.shift.getDayKey();
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        if (writableDatabase != null) {
            // Matches on the day key, so every row stored under that day is deleted, not just one
            // shift; a null database skips the delete, but the list still reloads.
            writableDatabase.delete("shifts", "day = ?", new String[]{day});
            writableDatabase.close();
        }
        // Keep the scroll position for the reloaded list.
        this.adapter.historyFragment.savedListState = this.listView.onSaveInstanceState();
        HistoryFragment.ensureContextAndRefresh(this.adapter.historyFragment);
    }

    public DeleteShiftListener(HistoryFragment.RecordRowHolder shiftListAdapter, Shift shift, ListView listView) {
        this.adapter = shiftListAdapter;
        this.shift = shift;
        this.listView = listView;
    }
}
