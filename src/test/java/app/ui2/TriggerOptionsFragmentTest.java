package app.ui2;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;
import net.welvivan.shifttracking.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.shift.store.ShiftDatabaseHelper;
import app.shift.store.Trigger;
import app.util.PreferenceUtils;

import static net.welvivan.shifttracking.TestApp.app;
import static net.welvivan.shifttracking.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More tab's first page: the Wi-Fi and GPS triggers. */
@RunWith(RobolectricTestRunner.class)
public class TriggerOptionsFragmentTest {

    private MainActivity activity;
    private TriggerOptionsFragment page;

    private TriggerOptionsFragment open() {
        activity = TestApp.startMain(R.id.navigation_more);
        page = (TriggerOptionsFragment) activity.getSupportFragmentManager().findFragmentByTag("f3")
                .getChildFragmentManager().findFragmentByTag("f0");
        return page;
    }

    private static void addTrigger(String type, String t1, String t2, String t3) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("type", type);
        values.put("t1", t1);
        values.put("t2", t2);
        values.put("t3", t3);
        ShiftDatabaseHelper db = new ShiftDatabaseHelper(app());
        db.getWritableDatabase().insert("triggers", null, values);
        db.close();
    }

    private static List<String> triggers(String type, boolean names) {
        List<String> list = new ArrayList<>();
        for (Trigger t : new ShiftDatabaseHelper(app()).getTriggers(type)) {
            list.add(names ? t.value3 : t.value1 + "," + t.value2);
        }
        return list;
    }

    private List<String> chips(int containerId) {
        ViewGroup container = page.rootView.findViewById(containerId);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            list.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return list;
    }

    private WifiManager wifi(boolean on, String... scanned) {
        WifiManager wifi = (WifiManager) app().getSystemService(android.content.Context.WIFI_SERVICE);
        wifi.setWifiEnabled(on);
        List<android.net.wifi.ScanResult> results = new ArrayList<>();
        for (String ssid : scanned) {
            results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "", -50, 2412));
        }
        shadowOf(wifi).setScanResults(results);
        return wifi;
    }

    /** The 100 ms start delay, the scan, and its results broadcast. */
    private static void scanDone() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) {
        alert().getButton(button).performClick();
        idle();
    }

    @Test
    public void switchesShowTheirPanelStoreTheSettingAndAskForMissingPermissions() {
        open();
        View wifiPanel = page.rootView.findViewById(R.id.auto_save_wifi_panel);
        View gpsPanel = page.rootView.findViewById(R.id.auto_save_gps_panel);
        assertEquals(View.GONE, wifiPanel.getVisibility());

        click(page.rootView.findViewById(R.id.auto_save_with_wifi_switch));
        assertEquals(View.VISIBLE, wifiPanel.getVisibility());
        assertTrue(PreferenceUtils.getBoolean(app(), "trigger_wifi", false));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        List<String> asked = Arrays.asList(request.requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(asked.contains(Manifest.permission.RECEIVE_BOOT_COMPLETED));

        click(page.rootView.findViewById(R.id.auto_save_with_gps_switch));
        assertEquals(View.VISIBLE, gpsPanel.getVisibility());
        assertTrue(PreferenceUtils.getBoolean(app(), "trigger_gps", false));
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        click(page.rootView.findViewById(R.id.auto_save_with_wifi_switch));
        assertEquals(View.GONE, wifiPanel.getVisibility());
        assertFalse(PreferenceUtils.getBoolean(app(), "trigger_wifi", true));
    }

    @Test
    public void chooseNetworkScansAndListsEachNetworkOnceWithSavedOnesGreyed() {
        addTrigger("1", "Office", null, null);
        WifiManager wifi = wifi(true, "Cafe", "Office", "Home", "Cafe");
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        wifi.addNetwork(home);
        open();

        click(page.rootView.findViewById(R.id.wifi_choose_network));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        scanDone();
        assertFalse(progress.isShowing());

        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_records);
        List<String> rows = new ArrayList<>();
        List<String> greyed = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.row_name);
            rows.add(row.getText().toString());
            if (!row.isEnabled()) {
                greyed.add(row.getText().toString());
            }
        }
        assertEquals(Arrays.asList("Home", "Cafe", "Office"), rows);
        assertEquals(Arrays.asList("Office"), greyed);
    }

    @Test
    public void pickingANetworkSavesItOnceAndItsChipAppearsWhenTheListCloses() {
        addTrigger("1", "Office", null, null);
        wifi(true, "Office", "Cafe");
        PreferenceUtils.putBoolean(app(), "trigger_wifi", true);
        open();
        assertEquals(View.VISIBLE, page.rootView.findViewById(R.id.auto_save_wifi_panel).getVisibility());
        click(page.rootView.findViewById(R.id.wifi_choose_network));
        scanDone();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_records);
        for (int position : new int[]{0, 1, 1}) {
            list.performItemClick(null, position, position);
        }
        assertEquals(Arrays.asList("Office,null", "Cafe,null"), triggers("1", false));
        assertEquals(Arrays.asList("Office"), chips(R.id.auto_save_wifi_networks_container));

        click(dialog.findViewById(R.id.list_ok));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Office", "Cafe"), chips(R.id.auto_save_wifi_networks_container));
    }

    @Test
    public void refreshScansAgain() {
        wifi(true, "Cafe");
        open();
        click(page.rootView.findViewById(R.id.wifi_choose_network));
        scanDone();
        Dialog first = ShadowDialog.getLatestDialog();

        wifi(true, "Cafe", "Library");
        click(first.findViewById(R.id.list_refresh));
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        scanDone();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertEquals(2, ((ListView) second.findViewById(R.id.list_records)).getAdapter().getCount());
    }

    @Test
    public void chooseNetworkWithWifiOffOrNoNetworkOnlyShowsAToast() {
        wifi(false);
        open();
        click(page.rootView.findViewById(R.id.wifi_choose_network));
        scanDone();
        assertEquals(page.getString(R.string.wifi_diabled), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        wifi(true);
        click(page.rootView.findViewById(R.id.wifi_choose_network));
        scanDone();
        assertEquals(page.getString(R.string.wifi_no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappingAChipAsksThenDeletesIt() {
        addTrigger("1", "Office", null, null);
        addTrigger("1", "Cafe", null, null);
        open();
        View office = ((ViewGroup) page.rootView.findViewById(R.id.auto_save_wifi_networks_container)).getChildAt(0);

        click(office);
        assertEquals(page.getString(R.string.wifi_delete_network), ((TextView) alert().findViewById(android.R.id.message)).getText());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Office", "Cafe"), chips(R.id.auto_save_wifi_networks_container));

        click(office);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Cafe"), chips(R.id.auto_save_wifi_networks_container));
        assertEquals(Arrays.asList("Cafe,null"), triggers("1", false));
        assertEquals(1, page.wifiTriggers.size());
    }

    private static void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private MapFragment openMap() {
        click(page.rootView.findViewById(R.id.gps_choose_location));
        return (MapFragment) page.getChildFragmentManager().findFragmentByTag("trigger_map");
    }

    @Test
    public void chooseLocationShowsSavedLocationsAndTheCurrentOneWithA50mCircle() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        addTrigger("2", "41.0123456", "28.9876543", "Office");
        addTrigger("2", "40.5", "-29.123456789", "");
        open();
        MapFragment map = openMap();
        assertTrue(map.getDialog().isShowing());
        assertEquals(R.style.AppTheme_FullscreenDialogTheme, map.getTheme());
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.mapController.getMarkers()) {
            titles.add(marker.getTitle() + " " + marker.getPosition());
        }
        assertEquals(Arrays.asList("Office " + new LatLng(41.0123456, 28.9876543),
                page.getString(R.string.gps_chosen_location) + " 40.5 / -29.1234 " + new LatLng(40.5, -29.123456789)), titles);

        // No location yet: Save only explains.
        click(map.rootView.findViewById(R.id.save));
        assertEquals(page.getString(R.string.gps_choose_location_exp), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        locate(41.02, 28.97);
        LatLng here = new LatLng(41.02, 28.97);
        assertEquals(3, map.mapController.getMarkers().size());
        assertEquals(here, map.mapController.getMarkers().get(2).getPosition());
        assertEquals(1, map.mapController.getCircles().size());
        Circle circle = map.mapController.getCircles().get(0);
        assertEquals(here, circle.getCenter());
        assertEquals(50.0, circle.getRadius(), 0.0);
    }

    @Test
    public void saveAsksForANameAndSavesTheLocationAsATypeTwoTrigger() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate(41.0123456, 28.9876543);
        open();
        MapFragment map = openMap();

        click(map.rootView.findViewById(R.id.save));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(triggers("2", true).isEmpty());
        assertTrue(map.getDialog().isShowing());

        click(map.rootView.findViewById(R.id.save));
        ((EditText) alert().findViewById(R.id.editTextDialogUserInput)).setText("Office");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Office"), triggers("2", true));
        assertEquals(Arrays.asList("41.0123456,28.9876543"), triggers("2", false));
        assertEquals(page.getString(R.string.gps_saved) + " Office", ShadowToast.getTextOfLatestToast());
        assertNull(page.getChildFragmentManager().findFragmentByTag("trigger_map"));
        assertEquals(Arrays.asList("Office"), chips(R.id.auto_save_gps_container));
    }

    @Test
    public void mapHelpExplainsAndCancelCloses() {
        open();
        MapFragment map = openMap();
        assertEquals(page.getString(R.string.gps_need_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        click(map.rootView.findViewById(R.id.header_textview));
        assertEquals(page.getString(R.string.gps_choose_location_help_message),
                ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);

        click(map.rootView.findViewById(R.id.cancel));
        assertNull(page.getChildFragmentManager().findFragmentByTag("trigger_map"));
    }

    @Test
    public void gpsChipsShowTheNameOrShortenedCoordinatesAndDeleteOnConfirm() {
        addTrigger("2", "41.0123456", "28.9876543", "Office");
        addTrigger("2", "40.5", "-29.123456789", null);
        open();
        assertEquals(Arrays.asList("Office", page.getString(R.string.gps_chosen_location) + " 40.5 / -29.1234"),
                chips(R.id.auto_save_gps_container));

        click(((ViewGroup) page.rootView.findViewById(R.id.auto_save_gps_container)).getChildAt(1));
        assertEquals(page.getString(R.string.gps_delete_location), ((TextView) alert().findViewById(android.R.id.message)).getText());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Office"), chips(R.id.auto_save_gps_container));
        assertEquals(Arrays.asList("Office"), triggers("2", true));
    }

    @Test
    public void statsRatePromptOpensTheSettingsPageOfAnAlreadyOpenedMoreTab() {
        ShiftDatabaseHelper db = new ShiftDatabaseHelper(app());
        app.shift.store.Shift shift = db.getOrCreateShift(app.ui.dialogs.AppUtils.getInstance().getTodayKey());
        shift.setWorkStart("08:00");
        shift.setWorkEnd("17:00");
        db.saveShift(shift);
        open();
        activity.bottomNav.setSelectedItemId(R.id.navigation_stats);
        idle();

        View stats = activity.getSupportFragmentManager().findFragmentByTag("f2").getView();
        click(stats.findViewById(R.id.salary_value));
        assertEquals(3, activity.pager.getCurrentItem());
        MoreTabFragment more = (MoreTabFragment) activity.getSupportFragmentManager().findFragmentByTag("f3");
        assertEquals(2, ((androidx.viewpager2.widget.ViewPager2) more.rootView.findViewById(R.id.more_viewPager)).getCurrentItem());
    }
}
