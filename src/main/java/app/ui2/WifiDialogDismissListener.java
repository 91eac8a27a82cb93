/*
 * On dismissal, the fragment's wifiTriggers is replaced with a fresh read of the type "1" rows
 * before populateWifiList runs, so rows inserted while the list was open are already read back
 * when the chips are rebuilt.
 */
package app.ui2;

import android.content.DialogInterface;

/**
 * When the network list closes, reloads the type "1" triggers and rebuilds the Wi-Fi chips, so
 * the networks picked in the list show up.
 */
public final class WifiDialogDismissListener implements DialogInterface.OnDismissListener {
    public final TriggerOptionsFragment fragment;

    public WifiDialogDismissListener(TriggerOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        TriggerOptionsFragment fragment = this.fragment;
        fragment.wifiTriggers = fragment.dbHelper.getTriggers("1");
        fragment.populateWifiList();
    }
}
