/*
 * Positive-button handler of the note prompt. It reads the EditText, writes the note into the
 * TodayFragment's current Shift, saves that shift through the fragment's historyStore, and redraws
 * the tab with loadRecords.
 */
package app.ui2;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Saves the note typed in the Today tab's note prompt on the current shift, then reloads the tab.
 */
public final class NoteSaveListener implements DialogInterface.OnClickListener {
    public final TodayFragment fragment;
    public final EditText editText;

    public NoteSaveListener(TodayFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String note = this.editText.getText().toString();
        // An empty note is saved as "-", which clears the stored note.
        this.fragment.shift.setNotes(note.isEmpty() ? "-" : note);
        this.fragment.historyStore.saveShift(this.fragment.shift);
        // loadRecords compares the new state with the one last shown, so a changed note on the
        // same day also posts its sync step.
        this.fragment.loadRecords();
    }
}
