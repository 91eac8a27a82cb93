/*
 * Manages auto-save triggers for Wi-Fi networks and GPS locations. onViewCreated loads both
 * trigger lists from ShiftDatabaseHelper and shows each trigger as a removable chip in a flexbox
 * row. It restores both switches from preferences and wires the buttons and switches to separate
 * handler classes. Each chip carries its trigger id as a tag and shares one delete listener per
 * type, which asks for confirmation before handing the chip view on. A Wi-Fi scan first checks
 * that Wi-Fi is on, then shows a progress dialog held in PreferenceUtils and starts the scan 100
 * ms later.
 */
package app.ui2;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.List;

import app.shift.store.ShiftDatabaseHelper;
import app.shift.store.Trigger;
import app.trigger.AlarmScheduler;
import app.ui.dialogs.WifiScanner;
import app.util.PreferenceUtils;
import net.welvivan.shifttracking.R;

public class TriggerOptionsFragment extends Fragment {

    public final static int NO_FLAGS = 0;
    /**
     * Static, so one value is shared by every instance of this fragment; it starts at NO_FLAGS.
     */
    public static int currentMode = NO_FLAGS;
    /**
     * Both trigger lists stay null until onViewCreated loads them, so the populate methods rely on
     * that having run.
     */
    public ArrayList<Trigger> wifiTriggers;
    public ArrayList<Trigger> gpsTriggers;
    /**
     * WifiNetworkAdapter walks this list for every row it draws, so it must be non-null before
     * that adapter is used.
     */
    public ArrayList<String> addedTriggerNames;

    public View rootView;
    public Context context;
    public ShiftDatabaseHelper dbHelper;

    /**
     * One listener serves every GPS chip; only the tapped chip view, with its trigger id tag,
     * tells the chips apart.
     */
    public final View.OnClickListener deleteGpsListener = new GpsTriggerAdapter();

    public class GpsTriggerAdapter implements View.OnClickListener {
        public final TriggerOptionsFragment fragment = TriggerOptionsFragment.this;

        @Override
        public void onClick(final View view) {
            // Only the positive button passes the tapped view on for deletion; the negative button
            // has a null listener, so it just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(requireContext().getString(R.string.delete));
            builder.setMessage(requireContext().getString(R.string.gps_delete_location));
            builder.setIcon(R.drawable.ic_delete);
            builder.setPositiveButton(requireContext().getString(R.string.yes_delete), new DeleteGpsTriggerListener(this, view));

            builder.setNegativeButton(requireContext().getString(R.string.no), null);
            builder.show();
        }
    };

    /**
     * One listener serves every Wi-Fi chip, told apart by the tapped view and its tag.
     */
    public final View.OnClickListener deleteWifiListener = new WifiTriggerAdapter();

    public class WifiTriggerAdapter implements View.OnClickListener {
        public final TriggerOptionsFragment fragment = TriggerOptionsFragment.this;

        @Override
        public void onClick(final View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(requireContext().getString(R.string.delete));
            builder.setMessage(requireContext().getString(R.string.wifi_delete_network));
            builder.setIcon(R.drawable.ic_delete);
            // Deletion runs only from the positive button, through DeleteWifiTriggerListener with
            // the tapped chip view.
            builder.setPositiveButton(requireContext().getString(R.string.yes_delete), new DeleteWifiTriggerListener(this, view));

            builder.setNegativeButton(requireContext().getString(R.string.no), null);
            builder.show();
        }
    };

    /**
     * Rebuilds the Wi-Fi chip row from wifiTriggers. Clearing first stops repeated calls from
     * duplicating chips. rootView, context and wifiTriggers must already be set, as onViewCreated does before
     * calling this.
     */
    public final void populateWifiList() {
        FlexboxLayout wifiContainer;
        wifiContainer = rootView.findViewById(R.id.auto_save_wifi_networks_container);

        if (wifiContainer.getChildCount() > 0) {
            wifiContainer.removeAllViews();
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 30 to the right and 20 below, which keeps a gap as the flexbox
        // wraps chips. All chips share this one params object.
        layoutParams.setMargins(0, 0, 30, 20);

        for (Trigger t : wifiTriggers) {
            TextView tv = new TextView(context);
            // The tag is the only link from a chip back to its trigger, through triggerId.
            tv.setTag(t.triggerId);
            // value1 is the text shown on the chip; WifiNetworkAdapter compares the same field
            // with scanned network names.
            tv.setText(t.value1);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_delete, 0);
            tv.setCompoundDrawablePadding(10);
            tv.setPadding(30, 10, 20, 10);
            tv.setBackgroundResource(R.drawable.bg_white_oval);

            tv.setLayoutParams(layoutParams);
            tv.setTextColor(requireContext().getColor(R.color.color2));
            tv.setClickable(true);
            tv.setOnClickListener(deleteWifiListener);
            tv.setGravity(Gravity.CENTER_VERTICAL);

            wifiContainer.addView(tv);
        }
    }

    /**
     * Rebuilds the GPS chip row in the same way as populateWifiList. Each chip is named by value3,
     * or by a label plus value1 and value2 when value3 is empty.
     */
    public final void populateGpsList() {
        FlexboxLayout flexContainer;
        flexContainer = rootView.findViewById(R.id.auto_save_gps_container);

        if (flexContainer.getChildCount() > 0) {
            flexContainer.removeAllViews();
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 30, 20);

        for (Trigger t : gpsTriggers) {
            String locationName = t.value3;

            if ((t.value3 == null) ||
                    (t.value3.isEmpty())) {
                // Each part is cut to at most 8 characters. For example, value1 "52.5200066" and
                // value2 "13.404954" become "52.52000 / 13.40495" after the label. Both values
                // must be non-null on this path.
                locationName = requireContext().getString(R.string.gps_chosen_location) + " " +
                        (t.value1.length() <= 8 ? t.value1 : t.value1.substring(0, 8)) + " / " +
                        (t.value2.length() <= 8 ? t.value2 : t.value2.substring(0, 8));
            }

            TextView tv = new TextView(context);
            tv.setTag(t.triggerId);
            tv.setText(locationName);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_delete, 0);
            tv.setCompoundDrawablePadding(10);
            tv.setPadding(30, 10, 20, 10);
            tv.setBackgroundResource(R.drawable.bg_white_oval);
            tv.setLayoutParams(layoutParams);
            tv.setTextColor(requireContext().getColor(R.color.color2));
            tv.setClickable(true);
            tv.setOnClickListener(deleteGpsListener);
            tv.setGravity(Gravity.CENTER_VERTICAL);

            flexContainer.addView(tv);
        }
    }

    public final void scanWifiNetworks() {
        final WifiScanner wifiBroadcastReceiver = new WifiScanner();

        WifiManager mWifi = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        wifiBroadcastReceiver.wifiManager = mWifi;

        // With Wi-Fi off, only a toast is shown; no progress dialog or scan starts.
        if (!mWifi.isWifiEnabled()) {
            Toast.makeText(context, context.getResources().getString(R.string.wifi_diabled),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The dialog goes into the static PreferenceUtils.progressDialog, not a local, so whatever
        // later closes it must read it from there.
        PreferenceUtils.progressDialog = ProgressDialog.show(
                context, context.getResources().getString(R.string.wifi_getting_list),
                context.getResources().getString(R.string.please_wait), true);

        WifiManager mng = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        List<WifiConfiguration> configuredNetworks = mng.getConfiguredNetworks();

        // The results handler gets this fragment and the saved network list, taken before the scan
        // starts.
        wifiBroadcastReceiver.listener =
                new WifiScanResultsHandler(this, configuredNetworks);

        Handler handler = new Handler();
        // A no-argument Handler posts to the current thread's looper, so the scan starts 100 ms
        // later on the UI thread, after the progress dialog is up.
        handler.postDelayed(new ScanWifiRunnable(this, wifiBroadcastReceiver), 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_opt_triggers, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // rootView and context must be set here, before the populate calls below use them.
        context = getActivity();
        rootView = view;

        dbHelper = new ShiftDatabaseHelper(context);
        // Type "1" fills the Wi-Fi list and "2" the GPS list.
        wifiTriggers = dbHelper.getTriggers("1");
        gpsTriggers = dbHelper.getTriggers("2");
        populateWifiList();
        populateGpsList();

        View restartButton = view.findViewById(R.id.wifi_choose_network);
        restartButton.setOnClickListener(new ScanWifiClickListener(this));

        View openMapButton = view.findViewById(R.id.gps_choose_location);
        openMapButton.setOnClickListener(new OpenMapsTriggerListener(this));

        SwitchMaterial autoSaveWifi =
                view.findViewById(R.id.auto_save_with_wifi_switch);
        SwitchMaterial autoSaveGps =
                view.findViewById(R.id.auto_save_with_gps_switch);

        autoSaveWifi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trigger_wifi, 0, 0, 0);
        autoSaveGps.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trigger_gps, 0, 0, 0);

        // A panel is made visible only when its preference is true; otherwise the switch and panel
        // keep their layout defaults.
        if (PreferenceUtils.getBoolean(context.getApplicationContext(),
                "trigger_wifi", false)) {
            autoSaveWifi.setChecked(true);
            View wifiSwitchLayout = view.findViewById(R.id.auto_save_wifi_panel);
            wifiSwitchLayout.setVisibility(View.VISIBLE);
        }
        if (PreferenceUtils.getBoolean(context.getApplicationContext(),
                "trigger_gps", false)) {
            autoSaveGps.setChecked(true);
            View gpsSwitchLayout = view.findViewById(R.id.auto_save_gps_panel);
            gpsSwitchLayout.setVisibility(View.VISIBLE);
        }

        // Listeners are attached after setChecked, so restoring the saved state does not fire
        // them.
        autoSaveWifi.setOnCheckedChangeListener(new WifiTriggerCheckedListener(this, view));
        autoSaveGps.setOnCheckedChangeListener(new AutoSaveGpsListener(this, view));

        AlarmScheduler mAlarmScheduler = new AlarmScheduler();
        // Next base alarms are rescheduled each time this view is created.
        mAlarmScheduler.scheduleNextBaseAlarms(context);
    }

}
