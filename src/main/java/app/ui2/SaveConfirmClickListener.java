/*
 * Asks the user to confirm before the fast-edit rows are written. Yes runs SaveEditsClickListener
 * with the same rows and dialog. No only closes the confirmation.
 */
package app.ui2;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import net.welvivan.shifttracking.R;

public final class SaveConfirmClickListener implements View.OnClickListener {
    public final HistoryFragment fragment;
    public final ArrayList rows;
    public final Dialog dialog;

    public SaveConfirmClickListener(HistoryFragment fragment, ArrayList rows, Dialog dialog) {
        this.fragment = fragment;
        this.rows = rows;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(fragment.context);
        confirmDialog.setTitle(fragment.context.getResources().getString(R.string.save));
        confirmDialog.setMessage(fragment.context.getResources().getString(R.string.fast_edit_confirm));
        confirmDialog.setPositiveButton(fragment.context.getResources().getString(R.string.yes_update), new SaveEditsClickListener(fragment, rows, dialog));
        // A null listener on the negative button just dismisses the alert, leaving the edit dialog
        // and its rows untouched.
        confirmDialog.setNegativeButton(fragment.context.getResources().getString(R.string.no), null);
        confirmDialog.show();
    }
}
