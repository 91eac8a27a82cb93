/*
 * Opens a non-cancelable dialog to edit the note of today's shift, prefilled from the fragment's
 * shift. Save passes the fragment and the text field to NoteSaveListener; Cancel just closes the
 * dialog.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import net.welvivan.shifttracking.R;

public final class NoteDialogClickListener implements View.OnClickListener {
    public final TodayFragment fragment;

    public NoteDialogClickListener(final TodayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final TodayFragment fragment = this.fragment;
        final LayoutInflater layoutInflaterAndroid = LayoutInflater.from(fragment.context);
        View promptView = layoutInflaterAndroid.inflate(R.layout.fragment_tab_history_note_prompt, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.context);
        alertDialogBuilder.setView(promptView);
        final EditText editText = promptView.findViewById(R.id.editTextDialogUserInput);
        // A stored dash means no note, so the field starts empty instead of showing the dash.
        editText.setText("-".equals(fragment.shift.notes) ? "" : fragment.shift.notes);
        // Not cancelable, so the dialog closes only through its buttons, not a back press or an
        // outside tap.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
            .setPositiveButton(R.string.save, new NoteSaveListener(fragment, editText))
            .setNegativeButton(R.string.cancel, null)
            .create()
            .show();
    }
}
