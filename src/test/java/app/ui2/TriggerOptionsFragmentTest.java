/*
 * Robolectric tests for the first page of the More tab, where the user sets Wi-Fi and GPS triggers
 * for saving shifts. Helpers plant trigger rows straight into the database table and stub the
 * Wi-Fi manager's state and scan results. They also simulate locations, click views and answer the
 * latest alert while idling the main looper. A network scan only completes once the test lets a
 * short delay pass and sends the scan-results broadcast itself. Each test then checks what the
 * page shows (panels, chips, dialogs, map markers and toasts) against the rows read back through
 * `getTriggers`.
 */
package app.ui2;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;
import net.welvivan.shifttracking.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.shift.store.Trigger;
import app.ui.dialogs.AppUtils;
import app.util.PreferenceUtils;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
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
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Layouts holding one chip per saved Wi-Fi network and per saved location.
     */
    private static final int WIFI_CHIPS = R.id.auto_save_wifi_networks_container, GPS_CHIPS = R.id.auto_save_gps_container;

    private MainActivity activity;
    private TriggerOptionsFragment page;
    private MapFragment map;

    private void open() {
        activity = TestApp.startMain(R.id.navigation_more);
        // Pager tag "f3" is the More tab; inside it the child pager's "f0" is this page.
        page = (TriggerOptionsFragment) activity.getSupportFragmentManager().findFragmentByTag("f3")
                .getChildFragmentManager().findFragmentByTag("f0");
    }

    /**
     * Inserts a trigger row directly, bypassing the page; type "1" rows hold a network name in
     * `t1`, type "2" rows a latitude, longitude and name.
     */
    private static void addTrigger(String type, String t1, String t2, String t3) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("t1", t1);
        values.put("t2", t2);
        values.put("t3", t3);
        ShiftDatabaseHelper db = new ShiftDatabaseHelper(app());
        // The row is written before `open`, so the page shows it when it loads.
        db.getWritableDatabase().insert("triggers", null, values);
        db.close();
    }

    private static List<String> triggers(String type, boolean names) {
        List<String> list = new ArrayList<>();
        for (Trigger t : new ShiftDatabaseHelper(app()).getTriggers(type)) {
            // `names` returns the third value; otherwise the first two joined by a comma, so an
            // unset value prints as "null".
            list.add(names ? t.value3 : t.value1 + "," + t.value2);
        }
        return list;
    }

    private List<String> chips(int containerId) {
        ViewGroup container = (ViewGroup) view(containerId);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            list.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return list;
    }

    /**
     * Switches Wi-Fi on or off and sets the shadow scan results; every network gets the same BSSID
     * and signal, and repeated names are kept as repeats.
     */
    private static WifiManager wifi(boolean on, String... scanned) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(on);
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : scanned) {
            results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "", -50, 2412));
        }
        shadowOf(wifi).setScanResults(results);
        return wifi;
    }

    /** Taps "Choose network", lets the 100 ms delay pass and sends the scan-results broadcast. */
    private void scan(View button) {
        click(button);
        // 150 ms of idling passes the 100 ms delay before the scan starts; the broadcast then
        // delivers the stubbed results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
    }

    private View view(int id) {
        return page.rootView.findViewById(id);
    }

    private void tap(int id) {
        click(view(id));
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        // The text of the latest alert's standard message view.
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    private static void answer(int button) {
        alert().getButton(button).performClick();
        idle();
    }

    private static List<String> asked(MainActivity activity) {
        // The permissions named in the activity's most recent permission request.
        return Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void switchesShowTheirPanelStoreTheSettingAndAskForMissingPermissions() {
        open();
        View wifiPanel = view(R.id.auto_save_wifi_panel);
        // The Wi-Fi panel stays hidden until its switch is on.
        assertEquals(View.GONE, wifiPanel.getVisibility());

        tap(R.id.auto_save_with_wifi_switch);
        assertEquals(View.VISIBLE, wifiPanel.getVisibility());
        assertTrue(PreferenceUtils.getBoolean(app(), "trigger_wifi", false));
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(asked(activity).contains(FINE));
        // Turning Wi-Fi on asks for fine location but not for the boot permission.
        assertFalse(asked(activity).contains(Manifest.permission.RECEIVE_BOOT_COMPLETED));

        tap(R.id.auto_save_with_gps_switch);
        assertEquals(View.VISIBLE, view(R.id.auto_save_gps_panel).getVisibility());
        assertTrue(PreferenceUtils.getBoolean(app(), "trigger_gps", false));
        // The GPS switch makes a new request for fine and coarse location together.
        assertEquals(Arrays.asList(FINE, Manifest.permission.ACCESS_COARSE_LOCATION), asked(activity));

        tap(R.id.auto_save_with_wifi_switch);
        assertEquals(View.GONE, wifiPanel.getVisibility());
        // Turning the switch off hides the panel again and stores false.
        assertFalse(PreferenceUtils.getBoolean(app(), "trigger_wifi", true));
    }

    @Test
    public void chooseNetworkScansAndListsEachNetworkOnceWithSavedOnesGreyed() {
        addTrigger("1", "Office", null, null);
        WifiConfiguration home = new WifiConfiguration();
        // A saved Wi-Fi configuration; its SSID carries quotation marks, as Android stores them.
        home.SSID = "\"Home\"";
        // The scan returns Cafe twice, Office (already a trigger) and Home (also configured).
        wifi(true, "Cafe", "Office", "Home", "Cafe").addNetwork(home);
        open();

        scan(view(R.id.wifi_choose_network));
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        // A progress dialog was shown during the scan and is closed once results arrive.
        assertTrue(progress instanceof ProgressDialog && !progress.isShowing());

        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_records);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.row_name);
            rows.add(row.getText() + (row.isEnabled() ? "" : " (greyed)"));
        }
        // Each network appears once, Home first and Office last; the saved Office row is disabled.
        assertEquals(Arrays.asList("Home", "Cafe", "Office (greyed)"), rows);
    }

    @Test
    public void pickingANetworkSavesItOnceAndItsChipAppearsWhenTheListCloses() {
        addTrigger("1", "Office", null, null);
        wifi(true, "Office", "Cafe");
        // With the setting already on, the Wi-Fi panel opens visible.
        PreferenceUtils.putBoolean(app(), "trigger_wifi", true);
        open();
        assertEquals(View.VISIBLE, view(R.id.auto_save_wifi_panel).getVisibility());
        scan(view(R.id.wifi_choose_network));

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_records);
        // Three item clicks, one of them repeated, yet only one new row appears.
        for (int position : new int[]{0, 1, 1}) {
            list.performItemClick(null, position, position);
        }
        assertEquals(Arrays.asList("Office,null", "Cafe,null"), triggers("1", false));
        // Chips are not redrawn while the list is open.
        assertEquals(Arrays.asList("Office"), chips(WIFI_CHIPS));

        click(dialog.findViewById(R.id.list_ok));
        assertFalse(dialog.isShowing());
        // Closing the list with OK redraws the chips with the new network.
        assertEquals(Arrays.asList("Office", "Cafe"), chips(WIFI_CHIPS));
    }

    @Test
    public void refreshScansAgain() {
        wifi(true, "Cafe");
        open();
        scan(view(R.id.wifi_choose_network));
        Dialog first = ShadowDialog.getLatestDialog();

        // New scan results: the refreshed list must show two networks.
        wifi(true, "Cafe", "Library");
        scan(first.findViewById(R.id.list_refresh));
        // Refresh dismisses the first list and opens a new dialog, not the old one again.
        assertFalse(first.isShowing());
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertEquals(2, ((ListView) second.findViewById(R.id.list_records)).getAdapter().getCount());
    }

    @Test
    public void chooseNetworkWithWifiOffOrNoNetworkOnlyShowsAToast() {
        wifi(false);
        open();
        scan(view(R.id.wifi_choose_network));
        // With Wi-Fi off no scan starts: a toast is shown and no dialog at all.
        assertEquals(page.getString(R.string.wifi_diabled), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        wifi(true);
        scan(view(R.id.wifi_choose_network));
        assertEquals(page.getString(R.string.wifi_no_network), ShadowToast.getTextOfLatestToast());
        // With Wi-Fi on but nothing found, the progress dialog is shown and closed, and a toast
        // explains.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappingAChipAsksThenDeletesIt() {
        addTrigger("1", "Office", null, null);
        addTrigger("1", "Cafe", null, null);
        open();
        View office = ((ViewGroup) view(WIFI_CHIPS)).getChildAt(0);

        click(office);
        assertEquals(page.getString(R.string.wifi_delete_network), message());
        // Answering no keeps both chips.
        answer(BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Office", "Cafe"), chips(WIFI_CHIPS));

        click(office);
        answer(BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Cafe"), chips(WIFI_CHIPS));
        assertEquals(Arrays.asList("Cafe,null"), triggers("1", false));
        // The page's in-memory list shrinks along with the database.
        assertEquals(1, page.wifiTriggers.size());
    }

    private static void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Sends the location through the shadow location manager, then idles so listeners get it.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private void openMap() {
        tap(R.id.gps_choose_location);
        // The map opens as a child dialog fragment tagged "trigger_map".
        map = (MapFragment) page.getChildFragmentManager().findFragmentByTag("trigger_map");
    }

    private void onMap(int id) {
        click(map.rootView.findViewById(id));
    }

    @Test
    public void chooseLocationShowsSavedLocationsAndTheCurrentOneWithA50mCircle() {
        shadowOf(app()).grantPermissions(FINE);
        addTrigger("2", "41.0123456", "28.9876543", "Office");
        // A location with an empty name is titled with the coordinate label.
        addTrigger("2", "40.5", "-29.123456789", "");
        open();
        openMap();
        assertTrue(map.getDialog().isShowing());
        assertEquals(R.style.AppTheme_FullscreenDialogTheme, map.getTheme());
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.mapController.getMarkers()) {
            titles.add(marker.getTitle() + " " + marker.getPosition());
        }
        assertEquals(Arrays.asList("Office " + new LatLng(41.0123456, 28.9876543),
                page.getString(R.string.gps_chosen_location) + " 40.5 / -29.1234 " + new LatLng(40.5, -29.123456789)), titles);

        // No location yet: Save only explains.
        onMap(R.id.save);
        // With no current location yet, Save shows an explanation and no name dialog.
        assertEquals(page.getString(R.string.gps_choose_location_exp), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        locate(41.02, 28.97);
        LatLng here = new LatLng(41.02, 28.97);
        // The current location adds a third marker after the two saved ones, with one circle of 50
        // metres around it.
        assertEquals(3, map.mapController.getMarkers().size());
        assertEquals(here, map.mapController.getMarkers().get(2).getPosition());
        assertEquals(1, map.mapController.getCircles().size());
        assertEquals(here, map.mapController.getCircles().get(0).getCenter());
        assertEquals(50.0, map.mapController.getCircles().get(0).getRadius(), 0.0);
    }

    @Test
    public void saveAsksForANameAndSavesTheLocationAsATypeTwoTrigger() {
        shadowOf(app()).grantPermissions(FINE);
        // The location is known before the page opens, so Save can ask for a name at once.
        locate(41.0123456, 28.9876543);
        open();
        openMap();

        onMap(R.id.save);
        answer(BUTTON_POSITIVE);
        // Confirming with an empty name saves nothing and keeps the map open.
        assertTrue(triggers("2", true).isEmpty());
        assertTrue(map.getDialog().isShowing());

        onMap(R.id.save);
        ((EditText) alert().findViewById(R.id.editTextDialogUserInput)).setText("Office");
        answer(BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Office"), triggers("2", true));
        // The coordinates are stored at full precision.
        assertEquals(Arrays.asList("41.0123456,28.9876543"), triggers("2", false));
        assertEquals(page.getString(R.string.gps_saved) + " Office", ShadowToast.getTextOfLatestToast());
        // Saving dismisses the map and adds the chip.
        assertNull(page.getChildFragmentManager().findFragmentByTag("trigger_map"));
        assertEquals(Arrays.asList("Office"), chips(GPS_CHIPS));
    }

    @Test
    public void mapHelpExplainsAndCancelCloses() {
        open();
        openMap();
        // Without the location permission, opening the map shows a toast and asks for fine
        // location.
        assertEquals(page.getString(R.string.gps_need_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(asked(activity).contains(FINE));

        // Tapping the header shows help in an alert.
        onMap(R.id.header_textview);
        assertEquals(page.getString(R.string.gps_choose_location_help_message), message());
        answer(BUTTON_NEGATIVE);

        // Cancel removes the map fragment.
        onMap(R.id.cancel);
        assertNull(page.getChildFragmentManager().findFragmentByTag("trigger_map"));
    }

    @Test
    public void gpsChipsShowTheNameOrShortenedCoordinatesAndDeleteOnConfirm() {
        addTrigger("2", "41.0123456", "28.9876543", "Office");
        // A null name, like an empty one, shows as the coordinate label.
        addTrigger("2", "40.5", "-29.123456789", null);
        open();
        assertEquals(Arrays.asList("Office", page.getString(R.string.gps_chosen_location) + " 40.5 / -29.1234"),
                chips(GPS_CHIPS));

        // The second chip is the unnamed location.
        click(((ViewGroup) view(GPS_CHIPS)).getChildAt(1));
        assertEquals(page.getString(R.string.gps_delete_location), message());
        answer(BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Office"), chips(GPS_CHIPS));
        // Only the named location is left in the database.
        assertEquals(Arrays.asList("Office"), triggers("2", true));
    }

    @Test
    public void statsSalaryPromptOpensTheSettingsPageOfAnAlreadyOpenedMoreTab() {
        ShiftDatabaseHelper db = new ShiftDatabaseHelper(app());
        // A shift for today means the Stats page shows figures, while the unset salary shows its
        // prompt.
        Shift shift = db.getOrCreateShift(AppUtils.getInstance().getTodayKey());
        shift.setWorkStart("08:00");
        shift.setWorkEnd("17:00");
        db.saveShift(shift);
        // The More tab is opened first, so it already exists when the Stats prompt is tapped.
        open();
        activity.bottomNav.setSelectedItemId(R.id.navigation_stats);
        idle();

        click(activity.getSupportFragmentManager().findFragmentByTag("f2").getView().findViewById(R.id.salary_value));
        assertEquals(3, activity.pager.getCurrentItem());
        MoreTabFragment more = (MoreTabFragment) activity.getSupportFragmentManager().findFragmentByTag("f3");
        // The inner pager of the already open More tab moves to its third page.
        assertEquals(2, ((ViewPager2) more.rootView.findViewById(R.id.more_viewPager)).getCurrentItem());
    }
}
