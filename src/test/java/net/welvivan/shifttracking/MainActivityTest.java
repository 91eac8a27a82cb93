/*
 * Drives MainActivity under Robolectric through its start paths, bottom tabs, back handling,
 * options-menu dialogs, permission results, backup and restore, and the monthly export dialog.
 * Each test starts the activity through run or TestApp.startMain, which both store a saved version
 * code in the "versions" preferences before setup. Each test then acts through views, menu clicks
 * or direct callback calls, and idles the main looper so that posted work finishes before it
 * asserts. Dialogs are read back through ShadowDialog, toasts through ShadowToast, and launched
 * activities through the shadow's queue of started intents. Shifts are written straight into
 * ShiftDatabaseHelper so that history, backup and export have records to show.
 */
package net.welvivan.shifttracking;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.*;
import android.text.format.DateFormat;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.*;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import app.shift.store.*;
import app.ui.dialogs.AppUtils;
import app.ui.main.dialogs.BackupInfo;
import app.ui2.*;
import app.util.PreferenceUtils;
import net.welvivan.shifttracking.intro.IntroActivity;

import static android.Manifest.permission.*;
import static android.provider.Settings.*;
import static net.welvivan.shifttracking.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The saved version code is stored before the activity is built, because MainActivity reads it
     * on start to choose between the intro, the release notes or neither. setup() runs create,
     * start and resume, and idle() then drains the work they posted.
     */
    private static MainActivity run(int savedVersionCode) {
        app().getSharedPreferences("versions", 0).edit().putInt("version_code", savedVersionCode).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static Fragment page(MainActivity main) {
        // Finds the page the pager shows by the tag "f" plus the pager's current position, so it
        // only finds pages the pager has already added.
        return main.getSupportFragmentManager().findFragmentByTag("f" + main.pager.getCurrentItem());
    }

    /**
     * Clicks an options-menu item through the activity shadow and idles. It returns the latest
     * dialog only when that dialog is an AlertDialog, so an item that shows another kind of
     * dialog, or only a toast, gives null.
     */
    private static AlertDialog menu(MainActivity main, int id) {
        shadowOf(main).clickMenuItem(id);
        idle();
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button and idles, so that any started activity or toast the click posts
     * exists before the caller asserts.
     */
    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Writes today's shift straight through the database helper, keyed by today's key, with the
     * given start and a fixed 17:00 end. This gives history, backup and export one record for the
     * current day.
     */
    private static void saveToday(String start) {
        ShiftDatabaseHelper db = new ShiftDatabaseHelper(app());
        Shift shift = db.getOrCreateShift(AppUtils.getInstance().getTodayKey());
        shift.setWorkStart(start);
        shift.setWorkEnd("17:00");
        db.saveShift(shift);
    }

    /**
     * Formats with the same pattern letters that the export label and file name use, e.g. "MMM
     * yyyy" or "_MMM_yyyy", so expected strings follow the device locale and the current month.
     */
    private static String month(Calendar calendar, String format) {
        return DateFormat.format(format, calendar).toString();
    }

    @Test
    public void firstRunOpensTheIntroOverMoreWithTodayAsBackTarget() {
        // A saved code of -1 counts as a first run. The intro is launched while the More tab shows
        // behind it, and back then moves to Today instead of closing.
        MainActivity main = run(-1);
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page(main) instanceof MoreTabFragment);
        main.onBackPressed();
        idle();
        assertTrue(page(main) instanceof TodayFragment);
    }

    @Test
    public void updateShowsReleaseNotesAndAsksForPermissions() {
        // A saved code of 100 counts as an update, so the "What is new" dialog shows. A permission
        // request also goes out that includes fine location but not RECEIVE_BOOT_COMPLETED, and
        // Today stays the start page.
        MainActivity main = run(100);
        assertEquals("What is new in 2.50", text(ShadowDialog.getLatestDialog(), R.id.alertTitle));
        List<String> asked = Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(ACCESS_FINE_LOCATION) && !asked.contains(RECEIVE_BOOT_COMPLETED));
        assertTrue(page(main) instanceof TodayFragment);
    }

    @Test
    public void normalRunShowsTodayTabsSwitchAndBackGoesToTodayThenCloses() {
        // 124 is the same code startMain saves for a later run, so Today opens directly.
        MainActivity main = run(124);
        assertTrue(page(main) instanceof TodayFragment);
        int[] items = {R.id.navigation_history, R.id.navigation_stats, R.id.navigation_more};
        Class<?>[] pages = {HistoryFragment.class, StatsFragment.class, MoreTabFragment.class};
        // Each other tab is opened and back must return to a resumed Today. Only back from Today
        // itself finishes the activity, which is checked after the loop.
        for (int i = 0; i < 3; i++) {
            main.bottomNav.setSelectedItemId(items[i]);
            idle();
            assertTrue(pages[i].isInstance(page(main)) && page(main).isResumed());
            main.onBackPressed();
            idle();
            assertTrue(page(main) instanceof TodayFragment && page(main).isResumed());
        }
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void triggerAlertShowsOnceADayAndItsActionAndTextWork() {
        // The first start in the test shows the trigger-settings alert as a Snackbar. A second
        // start finds none, because the shown-today mark lives in the "st_private_variables"
        // preferences that are cleared further down.
        MainActivity main = startMain(R.id.navigation_today);
        TextView alert = main.findViewById(R.id.snackbar_text);
        assertEquals(main.getString(R.string.trigger_settings_not_setted), alert.getText().toString());
        assertNull(startMain(R.id.navigation_today).findViewById(R.id.snackbar_text));
        // Clicking the alert text opens the trigger options as page "f0" inside the current page's
        // child fragment manager.
        alert.performClick();
        idle();
        Fragment triggers = page(main).getChildFragmentManager().findFragmentByTag("f0");
        assertTrue(triggers instanceof TriggerOptionsFragment && triggers.isResumed());

        // Clearing the private preferences forgets that the alert was shown, so the next start
        // shows it again for the action-button check.
        app().getSharedPreferences("st_private_variables", 0).edit().clear().apply();
        main = startMain(R.id.navigation_today);
        main.findViewById(R.id.snackbar_action).performClick();
        // The dismissal runs over time, so the paused looper's clock is moved on two seconds
        // before checking that the Snackbar text view is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(main.findViewById(R.id.snackbar_text));
    }

    @Test
    public void triggerAlertSitsAboveTheBottomBarWhoseItemsStillTakeClicks() {
        MainActivity main = startMain(R.id.navigation_today);
        // Moves the clock on so the Snackbar has finished appearing before its position is
        // measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View alert = main.findViewById(R.id.snackbar_text);
        while (!(alert instanceof Snackbar.SnackbarLayout)) alert = (View) alert.getParent();
        int[] snack = new int[2], bar = new int[2];
        alert.getLocationOnScreen(snack);
        main.bottomNav.getLocationOnScreen(bar);
        // The alert's bottom edge must not pass the bar's top edge. The failure message shows both
        // numbers, e.g. "1850 > 1800".
        assertTrue(snack[1] + alert.getHeight() + " > " + bar[1], snack[1] + alert.getHeight() <= bar[1]);

        View history = main.findViewById(R.id.navigation_history);
        history.getLocationOnScreen(bar);
        // A real down/up pair at the centre of the History item goes through the decor view's hit
        // testing. If the Snackbar covered the item, the touch would land on the alert and the tab
        // would not change.
        float x = bar[0] + history.getWidth() / 2f, y = bar[1] + history.getHeight() / 2f;
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertTrue(page(main) instanceof HistoryFragment);
    }

    @Test
    public void fineLocationGrantedRestartsTriggersAndRefusalOffersTheSettings() {
        MainActivity main = startMain(R.id.navigation_today);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Cancels every alarm already scheduled at start, so a non-empty list afterwards can only
        // come from the handling of the grant.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        String[] fine = {ACCESS_FINE_LOCATION};
        // The result is passed straight to the callback with request code 1001 and a single
        // fine-location entry.
        main.onRequestPermissionsResult(1001, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // A refusal shows a dialog whose positive button opens this app's details page in system
        // settings, addressed by a "package:" URI.
        main.onRequestPermissionsResult(1001, fine, new int[]{PackageManager.PERMISSION_DENIED});
        ok(ShadowDialog.getLatestDialog());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + main.getPackageName()), settings.getData());
    }

    @Test
    public void howToStartAndHelpOpenFullScreenAndClose() {
        MainActivity main = startMain(R.id.navigation_today);
        int[] items = {R.id.option_start, R.id.option_help};
        String[] tags = {"opt_how_to_start", "opt_help"};
        for (int i = 0; i < 2; i++) {
            // Both items open a DialogFragment with the full-screen theme under a fixed tag, and
            // its close button must remove it from the fragment manager.
            menu(main, items[i]);
            DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(dialog.getDialog().isShowing());
            assertEquals(R.style.AppTheme_FullscreenDialogTheme, dialog.getTheme());
            // Only the first item, the how-to-start dialog, has the how_to_start text to check; i
            // == 1 skips the check for help.
            assertTrue(i == 1 || text(dialog.getDialog(), R.id.how_to_start).startsWith("1. Your work plan"));
            dialog.getView().findViewById(R.id.fullscreen_dialog_close).performClick();
            idle();
            assertNull(main.getSupportFragmentManager().findFragmentByTag(tags[i]));
        }
    }

    @Test
    public void releaseNotesInEnglishAndTurkish() {
        MainActivity main = startMain(R.id.navigation_today);
        // The default language shows the English notes from the activity's field. The "language"
        // preference is read again on the next click, so setting it to "tr" switches both the
        // title and the text to Turkish.
        assertEquals(main.releaseNotesEnglish, text(menu(main, R.id.option_release_notes), android.R.id.message));
        PreferenceUtils.putString(app(), "language", "tr");
        AlertDialog notes = menu(main, R.id.option_release_notes);
        assertEquals("2.50 Sürümündeki Yenilikler", text(notes, R.id.alertTitle));
        assertEquals(main.releaseNotesTurkish, text(notes, android.R.id.message));
    }

    @Test
    public void autoStartOpensTheAutoStartOrBatterySettingsWhereOneExists() {
        MainActivity main = startMain(R.id.navigation_today);
        // Registers the autostart activity and a resolver entry for the battery-optimization
        // settings action, so that both targets exist. The two queue reads after the click must
        // return the battery settings intent and then the autostart component.
        ComponentName miui = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(miui);
        ResolveInfo battery = new ResolveInfo();
        battery.activityInfo = new ActivityInfo();
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), battery);
        menu(main, R.id.option_auto_start);
        assertEquals(ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(miui, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void backupCopiesTheDatabaseAndRestoreCopiesItBack() throws Exception {
        MainActivity main = startMain(R.id.navigation_today);
        // With no backup file yet, restore shows only a toast, so menu returns no AlertDialog.
        assertNull(menu(main, R.id.option_restore));
        assertEquals(main.getString(R.string.no_backup_before), ShadowToast.getTextOfLatestToast());
        saveToday("08:00");
        AlertDialog backup = menu(main, R.id.option_backup);
        // Before the first backup, the confirmation message ends with the no-backup text. After a
        // backup it ends with the backup file name instead.
        assertTrue(text(backup, android.R.id.message).endsWith(": " + main.getString(R.string.no_backup_before)));
        ok(backup);
        assertEquals(main.getString(R.string.backup_successful), ShadowToast.getTextOfLatestToast());
        File file = new BackupInfo(main).backupFile;
        // The backup must be a byte-for-byte copy of the database file, at the path BackupInfo
        // gives.
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath("shift_tracking.db").toPath()), Files.readAllBytes(file.toPath()));
        assertTrue(text(menu(main, R.id.option_backup), android.R.id.message).endsWith("\n\nBackup file: shift_tracking_backup.db"));

        // Today's start is changed to 09:15 after the backup, so an 08:00 read from the history
        // list afterwards can only come from the restored copy.
        saveToday("09:15");
        ok(menu(main, R.id.option_restore));
        assertEquals(main.getString(R.string.restore_successful), ShadowToast.getTextOfLatestToast());
        main.bottomNav.setSelectedItemId(R.id.navigation_history);
        idle();
        ListView list = page(main).getView().findViewById(R.id.history_records);
        // Builds the first row straight from the adapter instead of waiting for the ListView to
        // lay out its children.
        TextView start = list.getAdapter().getView(0, null, list).findViewById(R.id.work_start);
        assertEquals("08:00", start.getText().toString());
    }

    /**
     * Opens the export dialog from the menu and checks the given file-type radio button. The
     * dialog is taken from ShadowDialog rather than from menu's result.
     */
    private static Dialog export(MainActivity main, int type) {
        menu(main, R.id.option_export);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.radio_file_type)).check(type);
        return dialog;
    }

    private static String label(Dialog dialog) {
        return text(dialog, R.id.textview_date);
    }

    /**
     * Clicks a view in the dialog, idles, and returns the next intent queued on the application
     * shadow. It returns null when nothing has been started since the queue was last read or
     * cleared.
     */
    private static Intent click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void exportDialogPicksTheMonthWithArrowsAndPicker() {
        MainActivity main = startMain(R.id.navigation_today);
        Dialog dialog = export(main, R.id.radio_pdf);
        // Expected labels come from the current calendar. Adding one month to a December calendar
        // rolls into January of the next year, so next is still right at the end of a year.
        Calendar calendar = Calendar.getInstance();
        String now = month(calendar, "MMM yyyy");
        calendar.add(Calendar.MONTH, 1);
        String next = month(calendar, "MMM yyyy");
        assertEquals(now, label(dialog));
        click(dialog, R.id.textview_date_next);
        assertEquals(next, label(dialog));
        click(dialog, R.id.textview_date_prev);
        assertEquals(now, label(dialog));

        // Clicking the label opens the month-year picker. Its custom container holds the month
        // NumberPicker at child 0 and the year picker at child 1.
        click(dialog, R.id.textview_date);
        Dialog picker = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog")).getDialog();
        ViewGroup pickers = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.custom)).getChildAt(0);
        NumberPicker monthPicker = (NumberPicker) pickers.getChildAt(0);
        // The month picker is 1-based while Calendar.MONTH is 0-based, so January is 0 in the
        // calendar and 1 in the picker.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, monthPicker.getValue());
        // Picking next month's month and year and confirming must give the same label as one press
        // of the next arrow.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        ((NumberPicker) pickers.getChildAt(1)).setValue(calendar.get(Calendar.YEAR));
        ok(picker);
        assertEquals(next, label(dialog));
        click(dialog, R.id.textview_date_prev);
    }

    @Test
    public void exportSaveWritesTheFileAndShareOpensTheChooserWithIt() throws Exception {
        // Storage is granted before the activity starts, so the export does not stop to ask for
        // it.
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        saveToday("08:00");
        MainActivity main = startMain(R.id.navigation_today);
        Dialog dialog = export(main, R.id.radio_csv);
        click(dialog, R.id.button_save);
        // The file goes under "Shift Tracking" in external storage, named "Timesheet_" plus the
        // month and year, with the extension of the chosen type.
        String path = "Shift Tracking/Timesheet" + month(Calendar.getInstance(), "_MMM_yyyy");
        File file = new File(Environment.getExternalStorageDirectory(), path + ".csv");
        assertEquals(main.getString(R.string.export_saved, file.getPath()), ShadowToast.getTextOfLatestToast());
        // The CSV wraps each field in double quotes, so the saved start and end appear as
        // "08:00","17:00" side by side.
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("\"08:00\",\"17:00\""));
        // Saving closes the dialog, so sharing opens a new export dialog with the text type.
        assertFalse(dialog.isShowing());

        Intent chooser = click(export(main, R.id.radio_txt), R.id.button_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent carries the file's
        // content URI as EXTRA_STREAM.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The space in "Shift Tracking" is percent-encoded as %20 in the URI, so it is turned back
        // into a space before comparing.
        assertEquals("content://net.example.shifttracking.provider/external_files/" + path + ".txt", uri.toString().replace("%20", " "));
        file = new File(Environment.getExternalStorageDirectory(), path + ".txt");
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("08:00"));
    }

    @Test
    public void exportAsksForStorageAndToastsAnEmptyMonthOrNoType() {
        MainActivity main = startMain(R.id.navigation_today);
        Dialog dialog = export(main, R.id.radio_txt);
        // Opening the dialog without storage asks for WRITE_EXTERNAL_STORAGE. Pressing share while
        // storage is still not granted must send a new request, which assertNotSame detects as a
        // different request object.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(WRITE_EXTERNAL_STORAGE));
        click(dialog, R.id.button_share);
        assertNotSame(request, shadowOf(main).getLastRequestedPermission());

        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // Clears queued intents so that a null from click shows that share started nothing.
        shadowOf(app()).clearNextStartedActivities();
        // With storage granted but no records in the month, share starts nothing and toasts the
        // no-records text.
        assertNull(click(dialog, R.id.button_share));
        assertEquals(main.getString(R.string.export_no_records), ShadowToast.getTextOfLatestToast());
        saveToday("08:00");
        ((RadioGroup) dialog.findViewById(R.id.radio_file_type)).clearCheck();
        assertNull(click(dialog, R.id.button_share));
        assertEquals(main.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewRequestEndsQuietlyWithoutPlayStore() throws Exception {
        MainActivity main = startMain(R.id.navigation_today);
        // Polls the "HYST" log until the logged unavailability message, which is posted from other
        // threads, appears. It then checks that the activity started nothing.
        waitFor(() -> ShadowLog.getLogsForTag("HYST").stream().anyMatch(l -> l.msg.startsWith("In-app review not available")));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
