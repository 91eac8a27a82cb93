/*
 * Holds only the options fragment and hands each tap to its scanWifiNetworks, so one instance can
 * serve several views.
 */
package app.ui2;

import android.view.View;

/**
 * Each click starts a new Wi-Fi scan in the options fragment.
 */
public final class ScanWifiClickListener implements View.OnClickListener {
    public final TriggerOptionsFragment fragment;

    public ScanWifiClickListener(TriggerOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) { fragment.scanWifiNetworks(); }
}
