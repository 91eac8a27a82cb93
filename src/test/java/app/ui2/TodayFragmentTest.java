/*
 * Robolectric tests that open the main activity on its Today page and act as a user does: they tap
 * the start and end times, set the time picker, edit the note and read the labels and the saved
 * shift. Setup starts the test server and makes every weekday a working day from 08:00 to 16:00,
 * so each expected difference is measured against an 8-hour plan whatever day the test runs. A
 * shift for today is stored before the activity starts, then the picker or note dialog changes it
 * and the test reads it back from the database. With staff codes set, a change must also reach the
 * server.
 */
package app.ui2;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.Map;

import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.testserver.ReplacementServer;
import app.ui.dialogs.AppUtils;
import app.ui.dialogs.TimePickerDialogFragment;
import app.util.PreferenceUtils;
import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;

import static net.welvivan.shifttracking.TestApp.app;
import static net.welvivan.shifttracking.TestApp.idle;
import static net.welvivan.shifttracking.TestApp.startMain;
import static org.junit.Assert.assertEquals;

/** The Today tab (issue 6), driven through MainActivity as a user does. */
@RunWith(RobolectricTestRunner.class)
public class TodayFragmentTest {
    private ReplacementServer server;
    private MainActivity activity;
    /**
     * The key of today's date, computed once when the test object is built, so every helper reads
     * and writes the same day.
     */
    private final String today = AppUtils.getInstance().getTodayKey();

    @Before
    public void setUp() throws Exception {
        // Started for every test; only the sync test gives it data.
        server = net.welvivan.shifttracking.TestApp.startServer();
        // Every day is a working day of 08:00 to 16:00, so the results do not hang on the weekday.
        for (int i = 1; i <= 7; i++) {
            // Keys "start1" to "start7" (with their end and active keys) cover all seven weekdays.
            PreferenceUtils.putString(app(), "start" + i, "08:00");
            PreferenceUtils.putString(app(), "end" + i, "16:00");
            PreferenceUtils.putString(app(), "active" + i, "1");
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void store(String start, String end) {
        Shift shift = new Shift(app());
        shift.setDay(today);
        // Only the shift's own active flag is set to "0"; the plan in the preferences decides the
        // expected difference.
        shift.setActive("0");
        shift.setWorkStart(start);
        shift.setWorkEnd(end);
        new ShiftDatabaseHelper(app()).saveShift(shift);
    }

    private Shift stored() {
        // Reads back the stored shift to check what the picker or note dialog saved.
        return new ShiftDatabaseHelper(app()).findShift(today);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the time, sets the picker to h:m and presses its OK. */
    private void pick(int id, int hour, int minute) {
        activity.findViewById(id).performClick();
        idle();
        // The picker is shown as a dialog fragment tagged "TimePicker".
        TimePickerDialogFragment picker = (TimePickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TimePicker");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        // Sets the dialog's time directly, as if the user had moved the picker.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void assertShown(String start, String end, String worked, String difference) {
        assertEquals(start, text(R.id.today_work_start));
        assertEquals(end, text(R.id.today_work_end));
        assertEquals(worked, text(R.id.today_work_time));
        assertEquals(difference, text(R.id.today_overtime));
    }

    @Test
    public void openingShowsTodayWithUnsetTimes() {
        activity = startMain(R.id.navigation_today);
        assertEquals(DateFormat.format("EEEE, dd MMM yyyy", new Date()).toString(), text(R.id.today_date));
        assertEquals(View.GONE, activity.findViewById(R.id.today_day_off).getVisibility());
        // nothing worked yet on a working day: the whole plan is missing
        assertShown("-", "-", "-", "-8:00");
        assertEquals(app().getString(R.string.today_note_empty), text(R.id.today_note));
    }

    @Test
    public void startTimePickerSavesHandTriggerAndShowsIt() {
        store("-", "17:00");
        activity = startMain(R.id.navigation_today);
        // Without a start time no worked time can be shown, so the whole plan still counts as
        // missing.
        assertShown("-", "17:00", "-", "-8:00");
        pick(R.id.today_work_start, 7, 45);
        assertEquals("07:45", stored().workStart);
        // A time set by hand is stored with trigger "3".
        assertEquals("3", stored().workStartTrigger);
        // 07:45 to 17:00 is 555 minutes, 75 more than the 480 planned.
        assertShown("07:45", "17:00", "9:15", "+1:15");
    }

    @Test
    public void endTimePickerSavesHandTriggerAndShowsIt() {
        store("08:00", "-");
        activity = startMain(R.id.navigation_today);
        pick(R.id.today_work_end, 15, 30);
        assertEquals("15:30", stored().workEnd);
        assertEquals("3", stored().workEndTrigger);
        // Changing the end keeps the start as it was.
        assertEquals("08:00", stored().workStart);
        // 08:00 to 15:30 is 450 minutes, 30 short.
        assertShown("08:00", "15:30", "7:30", "-0:30");
    }

    @Test
    public void noteIsSavedAndCancelLeavesIt() {
        activity = startMain(R.id.navigation_today);
        editNote("Doctor at 9", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Doctor at 9", stored().notes);
        assertEquals("Doctor at 9", text(R.id.today_note));

        // Cancel discards the typed text: the stored note and the label both keep the old one.
        editNote("Something else", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Doctor at 9", stored().notes);
        assertEquals("Doctor at 9", text(R.id.today_note));
    }

    private void editNote(String note, int button) {
        activity.findViewById(R.id.today_note).performClick();
        idle();
        // The note dialog is the latest dialog shown, with an input field for the text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(note);
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void changeIsSyncedWhenStaffCodesAreSet() throws Exception {
        // The server holds a staff record for these two codes, which the app reads from "AP_AC"
        // and "AP_ST".
        server.addStaff("B1", "S1", "Ann", "1");
        PreferenceUtils.putString(app(), "AP_AC", "B1");
        PreferenceUtils.putString(app(), "AP_ST", "S1");
        store("-", "16:30");
        activity = startMain(R.id.navigation_today);
        pick(R.id.today_work_start, 9, 0);
        // Sync runs in the background, so the test polls until the server has the new start.
        net.welvivan.shifttracking.TestApp.waitFor(() -> {
            Map<String, String> synced = server.shift("B1", "S1", today);
            return synced != null && "09:00".equals(synced.get("start"));
        });
        Map<String, String> synced = server.shift("B1", "S1", today);
        assertEquals("3", synced.get("start_trigger"));
        assertEquals("16:30", synced.get("end"));
        // The end time and trigger go along too, and 09:00 to 16:30 is 450 worked minutes.
        assertEquals("450", synced.get("worked"));
    }

    @Test
    public void workedTimeRunsAcrossMidnight() {
        store("22:00", "06:00");
        activity = startMain(R.id.navigation_today);
        // exactly the plan: neither extra nor missing time
        assertShown("22:00", "06:00", "8:00", "-");
    }

    @Test
    public void differencesWithinTheToleranceCountAsNone() {
        // With a 15-minute tolerance, gaps of 15 minutes or less either way show as a dash.
        PreferenceUtils.putString(app(), "tolerance_time", "15");
        store("08:00", "16:10");
        activity = startMain(R.id.navigation_today);
        // +10 minutes is within the tolerance.
        assertShown("08:00", "16:10", "8:10", "-");
        pick(R.id.today_work_end, 16, 20);
        // +20 minutes is beyond it and is shown.
        assertShown("08:00", "16:20", "8:20", "+0:20");
        pick(R.id.today_work_end, 15, 50);
        // −10 minutes is within the tolerance.
        assertShown("08:00", "15:50", "7:50", "-");
        pick(R.id.today_work_end, 15, 40);
        // −20 minutes is shown as missing.
        assertShown("08:00", "15:40", "7:40", "-0:20");
    }

    @Test
    public void onADayOffAllWorkedTimeIsExtra() {
        // No weekday is active, so today is a day off.
        for (int i = 1; i <= 7; i++) {
            PreferenceUtils.putString(app(), "active" + i, "0");
        }
        store("08:00", "10:00");
        activity = startMain(R.id.navigation_today);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.today_day_off).getVisibility());
        // The day-off label shows and all 2 worked hours count as extra.
        assertShown("08:00", "10:00", "2:00", "+2:00");
    }
}
