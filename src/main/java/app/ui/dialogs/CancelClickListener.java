/*
 * A dialog button handler that cancels the dialog it belongs to.
 */
package app.ui.dialogs;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    /**
     * It holds no state, so this one shared instance serves every dialog.
     */
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // reads AppUtils.instance; the value is not used
        AppUtils instance = AppUtils.instance;
        dialog.cancel();
    }
}
