/*
 * Asks for confirmation before a batch of day records is saved. A click opens an alert whose
 * positive button passes the same fragment, record list and dialog to AddDaysConfirmListener,
 * which does the saving. The negative button has a null listener, so it only closes the alert.
 */
package app.ui2;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import net.welvivan.shifttracking.R;

public final class AddDaysClickListener implements View.OnClickListener {
    public final HistoryFragment fragment;
    public final ArrayList records;
    public final Dialog dialog;

    public AddDaysClickListener(final HistoryFragment fragment, final ArrayList records, final Dialog dialog) {
        this.fragment = fragment;
        this.records = records;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        final HistoryFragment fragment = this.fragment;
        final ArrayList records = this.records;
        final Dialog dialog = this.dialog;
        // The batch dialog stays open while this alert shows; only the confirm listener dismisses
        // it, after saving.
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
        builder.setTitle(fragment.context.getResources().getString(R.string.save));
        builder.setMessage(fragment.context.getResources().getString(R.string.add_days_confirm));
        builder
                .setPositiveButton(fragment.context.getResources().getString(R.string.yes_add), new AddDaysConfirmListener(fragment, records, dialog))
                .setNegativeButton(fragment.context.getResources().getString(R.string.no), null)
                .show();
    }
}
