/*
 * Closes the given dialog on click, after reading TriggerOptionsFragment's static current mode.
 */
package app.ui2;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDialogClickListener(final Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        final Dialog dialog = this.dialog;
        final int mode = TriggerOptionsFragment.currentMode;
        dialog.dismiss();
    }
}
