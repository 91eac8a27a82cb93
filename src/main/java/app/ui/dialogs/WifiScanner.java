/*
 * Starts a Wi-Fi scan and hands the results to the listener once. It does this through a receiver
 * that registers for the scan-results broadcast and unregisters itself when the broadcast arrives.
 * The listener must be set before startScan is called.
 */
package app.ui.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiScanner {

    public interface ScanResultsListener {
        void onScanResults (List<ScanResult> list);
    }

    public ScanResultsListener listener = null;

    public Context context;
    public WifiManager wifiManager;

    public void startScan(Context context) {

        this.context = context;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled()) {
            // A null list tells the listener that Wi-Fi is off, and no receiver is registered in
            // that case.
            listener.onScanResults(null);

            return;
        }

        // register wifi scan receiver
        context.getApplicationContext().registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // The receiver is registered before the scan starts, so the results broadcast can't arrive
        // unheard.
        wifiManager.startScan();
    }

    /** called when a wifi scan is done */
    public final BroadcastReceiver scanReceiver =
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {

                // Unregistering here means each startScan delivers at most one result list, and it
                // uses the context kept by startScan.
                context.getApplicationContext().unregisterReceiver(this);


                // getScanResults returns the latest scan results the system holds.
                List<ScanResult> list = wifiManager.getScanResults();
                listener.onScanResults(list);
            }
        };
}
