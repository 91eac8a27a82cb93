/*
 * Turns a finished Wi-Fi scan into a pick list of network names for the trigger options fragment.
 * Networks from the list given at construction come first, then scanned networks not yet listed.
 * It first dismisses and clears the progress dialog stored on PreferenceUtils and resets the
 * fragment's addedTriggerNames. It then shows a toast when there are no names, or else a
 * full-width dialog whose rows, clicks, buttons and dismissal are handled by helper classes given
 * the fragment.
 */
package app.ui2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.dialogs.WifiScanner;
import app.util.PreferenceUtils;
import net.welvivan.shifttracking.R;

public final class WifiScanResultsHandler implements WifiScanner.ScanResultsListener {
    @Override
    public final void onScanResults(List scanResults) {
    TriggerOptionsFragment fragment = this.fragment;
    List wifiList = this.wifiList;

    // close the scan progress dialog, if still shown
    ProgressDialog progressDialog = PreferenceUtils.progressDialog;
    // Dismiss can throw IllegalArgumentException when the dialog's window is already gone; the
    // shared field is cleared either way, so a later result does not touch it again.
    if (progressDialog != null) {
      try {
        progressDialog.dismiss();
      } catch (IllegalArgumentException ignored) {
      }
      PreferenceUtils.progressDialog = null;
    }
    // A new empty list is assigned on every delivery of results.
    fragment.addedTriggerNames = new ArrayList<>();
    ArrayList<HashMap<String, String>> rows = new ArrayList<>();

    // configured networks
    if (wifiList != null) {
      for (WifiConfiguration configuration : (List<WifiConfiguration>) wifiList) {
        if (configuration != null && configuration.SSID != null) {
          HashMap<String, String> row = new HashMap<>();
          // Configured SSIDs are stored wrapped in double quotes; stripping every quote lets them
          // match the unquoted SSIDs of scan results in the duplicate check below.
          row.put("ssid", configuration.SSID.replaceAll("\"", ""));
          rows.add(row);
        }
      }
    }
    Log.d("HYST", "results " + scanResults);

    // networks found by the scan
    if (scanResults != null) {
      for (ScanResult result : (List<ScanResult>) scanResults) {
        // Only a null SSID is skipped; an empty one is still listed.
        if (result.SSID == null) {
          continue;
        }
        HashMap<String, String> row = new HashMap<>();
        row.put("ssid", result.SSID);
        // HashMap equality compares contents, so an SSID already present from the configured list
        // or from an earlier scan result is added only once, e.g. two access points with the same
        // name yield one row.
        if (rows.indexOf(row) < 0) {
          rows.add(row);
        }
      }
    }

    if (rows.size() < 1) {
      Context context = fragment.context;
      Toast.makeText(context, context.getResources().getString(R.string.wifi_no_network), Toast.LENGTH_LONG).show();
    } else {
      Dialog dialog = new Dialog(fragment.context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.fragment_opt_triggers_wifi_list);
      WindowManager.LayoutParams params = new WindowManager.LayoutParams();
      if (dialog.getWindow() != null) {
        params.copyFrom(dialog.getWindow().getAttributes());
      }
      // Width is forced to fill the screen and height to wrap the list, and these attributes are
      // applied to the window after show.
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
      params.height = WindowManager.LayoutParams.WRAP_CONTENT;
      dialog.show();
      dialog.getWindow().setAttributes(params);
      LayoutInflater listInflater = fragment.getLayoutInflater();
      // The adapter binds each row's "ssid" value to the row_name view of the item layout.
      SimpleAdapter adapter = new WifiNetworkAdapter(fragment, fragment.context, rows, R.layout.fragment_opt_triggers_wifi_list_item,
          new String[]{"ssid"}, new int[]{R.id.row_name}, listInflater);
      adapter.setViewBinder(new TriggerViewBinder(fragment));
      ListView listView = (ListView) dialog.findViewById(R.id.list_records);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(new WifiItemClickListener(fragment));
      // Cancel and OK share one listener class; any dismissal, however triggered, reaches the
      // dismiss listener set below.
      dialog.findViewById(R.id.cancel_dialog).setOnClickListener(new DismissDialogClickListener(dialog));
      dialog.findViewById(R.id.list_ok).setOnClickListener(new DismissDialogClickListener(dialog));
      dialog.findViewById(R.id.list_refresh).setOnClickListener(new RefreshWifiClickListener(fragment, dialog));
      dialog.setOnDismissListener(new WifiDialogDismissListener(fragment));
    }
  }

  public WifiScanResultsHandler(TriggerOptionsFragment fragment, List wifiList) {
    this.fragment = fragment;
    this.wifiList = wifiList;
  }

  public final TriggerOptionsFragment fragment;
  public final List wifiList;
}
