/*
 * Refresh button inside the network list dialog: it dismisses that dialog first and then asks the
 * options fragment to scan again.
 */
package app.ui2;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the network list and scans again; a new list opens with the results.
 */
public final class RefreshWifiClickListener implements View.OnClickListener {
    public final TriggerOptionsFragment fragment;
    public final Dialog dialog;

    public RefreshWifiClickListener(TriggerOptionsFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissed before the scan, so the old list is already gone when the results open a new
        // one.
        dialog.dismiss();
        fragment.scanWifiNetworks();
    }
}
