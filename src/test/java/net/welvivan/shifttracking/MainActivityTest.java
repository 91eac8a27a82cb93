package net.welvivan.shifttracking;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.ui.dialogs.AppUtils;
import app.util.PreferenceUtils;
import app.ui.main.dialogs.BackupInfo;
import app.ui2.HistoryFragment;
import app.ui2.MoreTabFragment;
import app.ui2.StatsFragment;
import app.ui2.TodayFragment;
import app.ui2.TriggerOptionsFragment;
import net.welvivan.shifttracking.intro.IntroActivity;

import static net.welvivan.shifttracking.TestApp.app;
import static net.welvivan.shifttracking.TestApp.idle;
import static net.welvivan.shifttracking.TestApp.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity run(int savedVersionCode) {
        app().getSharedPreferences("versions", 0).edit().putInt("version_code", savedVersionCode).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("f" + activity.pager.getCurrentItem());
    }

    private static void menu(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title() {
        return ((TextView) alert().findViewById(R.id.alertTitle)).getText().toString();
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void saveShift(String day, String start, String end) {
        ShiftDatabaseHelper db = new ShiftDatabaseHelper(app());
        Shift shift = db.getOrCreateShift(day);
        shift.setWorkStart(start);
        shift.setWorkEnd(end);
        db.saveShift(shift);
    }

    private static String today() {
        return AppUtils.getInstance().getTodayKey();
    }

    @Test
    public void firstRunOpensTheIntroOverMoreWithTodayAsBackTarget() {
        MainActivity activity = run(-1);
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page(activity) instanceof MoreTabFragment);
        assertEquals(124, app().getSharedPreferences("versions", 0).getInt("version_code", 0));
        activity.onBackPressed();
        idle();
        assertTrue(page(activity) instanceof TodayFragment);
    }

    @Test
    public void updateShowsReleaseNotesAndAsksForPermissions() {
        MainActivity activity = run(100);
        assertEquals("What is new in 2.50", title());
        assertEquals(activity.releaseNotesEnglish, message(alert()));
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(asked.contains(Manifest.permission.RECEIVE_BOOT_COMPLETED));
        assertTrue(page(activity) instanceof TodayFragment);
    }

    @Test
    public void normalRunShowsTodayAndNavigationSwitchesTabsAndBackReturnsToToday() {
        MainActivity activity = run(124);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(page(activity) instanceof TodayFragment);
        int[] items = {R.id.navigation_history, R.id.navigation_stats, R.id.navigation_more, R.id.navigation_today};
        Class<?>[] pages = {HistoryFragment.class, StatsFragment.class, MoreTabFragment.class, TodayFragment.class};
        for (int i = 0; i < 4; i++) {
            activity.bottomNav.setSelectedItemId(items[i]);
            idle();
            assertEquals(pages[i], page(activity).getClass());
            assertTrue(page(activity).isResumed());
        }
        activity.bottomNav.setSelectedItemId(R.id.navigation_stats);
        idle();
        activity.onBackPressed();
        idle();
        assertTrue(page(activity) instanceof TodayFragment);
        assertEquals(R.id.navigation_today, activity.bottomNav.getSelectedItemId());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void triggerAlertShowsOnceADayAndItsTextOpensTheTriggersPage() {
        MainActivity activity = startMain(R.id.navigation_today);
        TextView text = activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.trigger_settings_not_setted), text.getText().toString());
        MainActivity again = startMain(R.id.navigation_today);
        assertNull(again.findViewById(R.id.snackbar_text));

        text.performClick();
        idle();
        assertTrue(page(activity) instanceof MoreTabFragment);
        Fragment triggers = page(activity).getChildFragmentManager().findFragmentByTag("f0");
        assertTrue(triggers instanceof TriggerOptionsFragment && triggers.isResumed());
    }

    @Test
    public void triggerAlertActionDismissesIt() {
        MainActivity activity = startMain(R.id.navigation_today);
        activity.findViewById(R.id.snackbar_action).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(activity.findViewById(R.id.snackbar_text));
        assertTrue(page(activity) instanceof TodayFragment);
    }

    @Test
    public void permissionResults() {
        MainActivity activity = startMain(R.id.navigation_today);
        ShadowAlarmManager.reset();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(activity.getString(R.string.permission_not_given_title), title());
        click(alert(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());
    }

    @Test
    public void howToStartAndHelpOpenFullScreenAndClose() {
        MainActivity activity = startMain(R.id.navigation_today);
        int[] items = {R.id.option_start, R.id.option_help};
        String[] tags = {"opt_how_to_start", "opt_help"};
        for (int i = 0; i < 2; i++) {
            menu(activity, items[i]);
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(dialog.getDialog().isShowing());
            assertEquals(R.style.AppTheme_FullscreenDialogTheme, dialog.getTheme());
            if (i == 0) {
                assertTrue(((TextView) dialog.getView().findViewById(R.id.how_to_start)).getText().toString().startsWith("1. Your work plan"));
            }
            dialog.getView().findViewById(R.id.fullscreen_dialog_close).performClick();
            idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag(tags[i]));
        }
    }

    @Test
    public void releaseNotesInEnglishAndTurkish() {
        MainActivity activity = startMain(R.id.navigation_today);
        menu(activity, R.id.option_release_notes);
        assertEquals("What is new in 2.50", title());
        PreferenceUtils.putString(app(), "language", "tr");
        menu(activity, R.id.option_release_notes);
        assertEquals("2.50 Sürümündeki Yenilikler", title());
        assertEquals(activity.releaseNotesTurkish, message(alert()));
    }

    @Test
    public void autoStartOpensTheAutoStartOrBatterySettings() {
        MainActivity activity = startMain(R.id.navigation_today);
        menu(activity, R.id.option_auto_start);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName miui = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(miui);
        Intent battery = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "BatterySettings";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(battery, info);
        menu(activity, R.id.option_auto_start);
        assertEquals(miui, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backupShowsTheLastBackupAndCopiesTheDatabase() throws Exception {
        MainActivity activity = startMain(R.id.navigation_today);
        saveShift(today(), "08:00", "17:00");
        menu(activity, R.id.option_backup);
        assertTrue(message(alert()).endsWith(": " + activity.getString(R.string.no_backup_before)));
        click(alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.backup_successful), ShadowToast.getTextOfLatestToast());
        File backup = new BackupInfo(activity).backupFile;
        assertArrayEquals(Files.readAllBytes(activity.getDatabasePath("shift_tracking.db").toPath()), Files.readAllBytes(backup.toPath()));

        menu(activity, R.id.option_backup);
        assertTrue(message(alert()).endsWith(activity.getString(R.string.backup_file) + ": " + backup.getName()));
    }

    @Test
    public void restoreWithoutBackupOnlyToastsElseCopiesTheBackupBack() {
        MainActivity activity = startMain(R.id.navigation_today);
        Dialog before = ShadowDialog.getLatestDialog();
        menu(activity, R.id.option_restore);
        assertEquals(activity.getString(R.string.no_backup_before), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == before);

        saveShift(today(), "08:00", "17:00");
        menu(activity, R.id.option_backup);
        click(alert(), DialogInterface.BUTTON_POSITIVE);
        saveShift(today(), "09:15", "10:00");
        menu(activity, R.id.option_restore);
        click(alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.restore_successful), ShadowToast.getTextOfLatestToast());
        activity.bottomNav.setSelectedItemId(R.id.navigation_history);
        idle();
        ListView list = page(activity).getView().findViewById(R.id.history_records);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("08:00", ((TextView) row.findViewById(R.id.work_start)).getText().toString());
    }

    private static Dialog openExport(MainActivity activity) {
        menu(activity, R.id.option_export);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void exportDialogPicksTheMonth() {
        MainActivity activity = startMain(R.id.navigation_today);
        Dialog dialog = openExport(activity);
        TextView label = dialog.findViewById(R.id.textview_date);
        Calendar month = Calendar.getInstance();
        assertEquals(DateFormat.format("MMM yyyy", month).toString(), label.getText().toString());
        dialog.findViewById(R.id.textview_date_next).performClick();
        month.add(Calendar.MONTH, 1);
        assertEquals(DateFormat.format("MMM yyyy", month).toString(), label.getText().toString());
        dialog.findViewById(R.id.textview_date_prev).performClick();
        dialog.findViewById(R.id.textview_date_prev).performClick();
        month.add(Calendar.MONTH, -2);
        assertEquals(DateFormat.format("MMM yyyy", month).toString(), label.getText().toString());

        label.performClick();
        idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog");
        ViewGroup pickers = (ViewGroup) ((ViewGroup) picker.getDialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals(month.get(Calendar.MONTH) + 1, ((NumberPicker) pickers.getChildAt(0)).getValue());
        month = Calendar.getInstance();
        ((NumberPicker) pickers.getChildAt(0)).setValue(month.get(Calendar.MONTH) + 1);
        ((NumberPicker) pickers.getChildAt(1)).setValue(month.get(Calendar.YEAR));
        click(picker.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(DateFormat.format("MMM yyyy", month).toString(), label.getText().toString());
    }
}
