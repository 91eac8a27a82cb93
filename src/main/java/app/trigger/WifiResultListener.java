package app.trigger;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.util.Log;

import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.shift.store.Trigger;
import app.ui.dialogs.WifiScanner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Checks whether one of the wi-fi trigger networks is among the scan results.
 */
public final class WifiResultListener implements WifiScanner.ScanResultsListener {
  public final Context context;
  public final Shift status;

  @Override
  public final void onScanResults(List list) {
    Context context = this.context;
    Shift status = this.status;
    Log.d("HYST", "wifiScanner wifiResultListener");
    // A null list leaves wifiResult unchanged, so the checker keeps waiting for it.
    if (list != null) {
      boolean found = false;
      // Any type "1" trigger whose value1 equals a scan result's SSID counts. The labeled break
      // ends both loops at the first match.
      ArrayList<Trigger> triggersOfType = new ShiftDatabaseHelper(context).getTriggers("1");
      Iterator iterator = list.iterator();
      gotoTriggers : while (iterator.hasNext()) {
        ScanResult scanResult = (ScanResult) iterator.next();
        for (Trigger trigger : triggersOfType) {
          // This is an exact, case-sensitive comparison.
          if (!scanResult.SSID.equals(trigger.value1)) continue;
          found = true;
          break gotoTriggers;
        }
      }
      int wifiResult = !found ? 2 : 1;
      if (found) {
        Log.d("HYST", "TriggerWifi wifi found");
      } else {
        Log.d("HYST", "TriggerWifi wifi not found");
      }
      // wifiResult carries the wi-fi result: 1 found, 2 not found.
      status.wifiResult = wifiResult;
    }
  }

  public WifiResultListener(Context context, Shift shift) {
    this.context = context;
    this.status = shift;
  }
}
