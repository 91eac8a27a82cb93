/*
 * Saves each active record of a batch as a Shift, then shows a success toast, closes the batch
 * dialog and reloads the fragment's list. Records are string maps. A dash in the start or end
 * field is rewritten to the text "null" in the map itself before it is copied into the Shift.
 */
package app.ui2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import app.shift.store.Shift;
import net.welvivan.shifttracking.R;

public final class AddDaysConfirmListener implements DialogInterface.OnClickListener {
    public final HistoryFragment fragment;
    public final ArrayList records;
    public final Dialog dialog;

    public AddDaysConfirmListener(final HistoryFragment fragment, final ArrayList records, final Dialog dialog) {
        this.fragment = fragment;
        this.records = records;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog2, final int which) {
        final HistoryFragment fragment = this.fragment;
        final ArrayList records = this.records;
        final Dialog dialog = this.dialog;
        // Each element is cast to a string map, so an element that is not a Map fails the cast.
        for (final Object o : records) {
            final Map<String, String> record = (Map<String, String>) o;
            // Records whose active value is "0" are skipped; a missing active key gives null,
            // which is not equal to "0", so that record goes on.
            if (Objects.equals(record.get("active"), "0")) {
                continue;
            }
            if (Objects.equals(record.get("work_start"), "-")) {
                record.put("work_start", "null");
            }
            if (Objects.equals(record.get("work_end"), "-")) {
                record.put("work_end", "null");
            }
            // The dash rewrite above runs before this check, so a record without date_db is still
            // changed in the map but never saved.
            if (record.get("date_db") == null) {
                continue;
            }
            final Shift shift = new Shift(fragment.context);
            shift.setDay(record.get("date_db"));
            shift.setWorkStart(record.get("work_start"));
            // Trigger "3" is set on both start and end, as in the time-picker edits. Every saved
            // shift is marked active "0".
            shift.workStartTrigger = "3";
            shift.setWorkEnd(record.get("work_end"));
            shift.workEndTrigger = "3";
            shift.setNotes(record.get("note"));
            shift.setActive("0");
            fragment.historyStore.saveShift(shift);
        }
        // The success toast shows even when every record was skipped.
        Toast.makeText(fragment.context, fragment.context.getResources().getString(R.string.add_days_success), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
        fragment.loadRecords();
    }
}
