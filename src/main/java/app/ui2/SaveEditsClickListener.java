/*
 * Writes the fast-edit rows back to their stored shifts once the user confirms. For each row it
 * formats any changed start or end time, updates the notes, and saves the shift. It then closes
 * the edit dialog and reloads the fragment's records.
 */
package app.ui2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import net.welvivan.shifttracking.R;

import app.shift.store.Shift;

public final class SaveEditsClickListener implements DialogInterface.OnClickListener {
    public final HistoryFragment fragment;
    public final ArrayList rows;
    public final Dialog dialog;

    public SaveEditsClickListener(HistoryFragment fragment, ArrayList rows, Dialog dialog) {
        this.fragment = fragment;
        this.rows = rows;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        for(Object _item : rows) {
            HashMap<String, String> item = (HashMap) _item;
            Shift shift = fragment.historyStore.findShift(item.get("date_db"));
            // Each row must match an existing shift for its "date_db". A missing one throws
            // NullPointerException and stops the loop, leaving later rows unsaved.
            Objects.requireNonNull(shift);
            String work_start = "-";
            if(Objects.equals(item.get("work_start_changed"), "1")) {
                work_start = item.get("work_start");
                if(work_start != null && work_start.length() > 2) {
                    try {
                        // Inserts a colon after the first two characters, pads to five characters
                        // and turns spaces into zeros. For example, "0830" becomes "08:30", and
                        // "830" becomes "83:0" and then "83:00".
                        String tmp = String.format("%1$-5s", new StringBuilder(work_start).insert(2, ":").toString()).replace(' ', '0');
                        work_start = tmp;
                    } catch(Exception e) { work_start = "null"; }
                } else { work_start = "null"; }
            }
            // "-" means the time was not edited and the stored value stays. An edited entry of two
            // characters or fewer is saved as the string "null".
            if(!"-".equals(work_start)) {
                Log.d("HYST", "work_start save " + work_start);
                shift.setWorkStart(work_start);
                // Edited times get trigger "3", the same for start and end.
                shift.workStartTrigger = "3";
            }

            String work_end = "-";
            if(Objects.equals(item.get("work_end_changed"), "1")) {
                work_end = item.get("work_end");
                if(work_end != null && work_end.length() > 2) {
                    try {
                        String tmp = String.format("%1$-5s", new StringBuilder(work_end).insert(2, ":").toString()).replace(' ', '0');
                        work_end = tmp;
                    } catch(Exception e) { work_end = "null"; }
                } else { work_end = "null"; }
            }
            if(!"-".equals(work_end)) {
                shift.setWorkEnd(work_end);
                shift.workEndTrigger = "3";
            }

            String note = "-";
            // An empty note is stored as "-". The note is written for every row, edited or not.
            if(!Objects.equals(item.get("note"), "")) {
                note = item.get("note");
            }
            shift.setNotes(note);
            fragment.historyStore.saveShift(shift);
        }
        Toast.makeText(fragment.context, fragment.context.getResources().getString(R.string.fast_edit_success), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
        fragment.loadRecords();
    }
}
