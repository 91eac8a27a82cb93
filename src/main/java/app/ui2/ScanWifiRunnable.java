/*
 * Wraps a WifiScanner call in a Runnable so that it can be posted or scheduled. run reads
 * fragment.context when it executes, not at construction, so the context current at that moment is
 * used.
 */
package app.ui2;

import app.ui.dialogs.WifiScanner;

/**
 * Starts a wifi scan with the fragment's context when run.
 */
public final class ScanWifiRunnable implements Runnable {
    public final TriggerOptionsFragment fragment;
    public final WifiScanner scanner;

    public ScanWifiRunnable(final TriggerOptionsFragment fragment, final WifiScanner scanner) {
        this.fragment = fragment;
        this.scanner = scanner;
    }

    @Override
    public final void run() {
        final TriggerOptionsFragment fragment = this.fragment;
        scanner.startScan(fragment.context);
    }
}
