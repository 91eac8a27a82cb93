/*
 * Closes the given dialog when the view it is attached to is clicked.
 */
package app.ui2;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) { dialog.dismiss(); }
}
