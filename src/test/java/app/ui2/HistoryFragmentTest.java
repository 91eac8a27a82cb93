/*
 * Robolectric tests for the history tab. Each test writes shifts straight into the database
 * through ShiftDatabaseHelper, starts MainActivity on the history tab and picks out the
 * HistoryFragment. The tests then check the list rows, month navigation, time pickers, the per-row
 * edit dialog and the add-days and fast-edit dialogs. TimeRangeFilter and SaveEditsClickListener
 * are also called directly. The fields are built fresh for each test instance, and month holds the
 * current date, so day() builds dates in the month the list opens on. The helpers idle the main
 * looper after each click, so dialogs and list updates finish before anything is asserted.
 */
package app.ui2;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.text.SpannedString;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.ui.dialogs.AppUtils;
import app.util.PreferenceUtils;
import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;
import net.welvivan.shifttracking.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    private final Context app = TestApp.app();
    private final ShiftDatabaseHelper db = new ShiftDatabaseHelper(app);
    /**
     * Only the year and month of this date are used to build days.
     */
    private final Calendar month = Calendar.getInstance();
    private MainActivity activity;
    private HistoryFragment fragment;

    private String day(int d) {
        // Year and month come from month, and the day is padded to two digits, so day(3) ends in
        // "-03".
        return String.format(Locale.US, "%1$tY-%1$tm-%2$02d", month, d);
    }

    private Shift save(String day, String start, String end, String active, String note) {
        Shift s = new Shift(app);
        s.setDay(day);
        s.setWorkStart(start);
        s.setWorkEnd(end);
        // Both triggers start at "1", so later checks can tell a time picked by hand, which the
        // tests expect as "3", from a saved one.
        s.workStartTrigger = s.workEndTrigger = "1";
        // The tests use "2" for a working day and "1" for a day the list shows as off.
        s.setActive(active);
        s.setNotes(note);
        db.saveShift(s);
        return s;
    }

    private void start() {
        activity = TestApp.startMain(R.id.navigation_history);
        // The fragment stays null if no HistoryFragment is attached, and later calls then fail.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryFragment) fragment = (HistoryFragment) f;
        }
    }

    private ListView list() {
        return fragment.rootView.findViewById(R.id.history_records);
    }

    private View row(int position) {
        TestApp.idle();
        // The list reuses views and holds only the visible rows, so the adapter position is turned
        // into a child index. For example, with row 10 first on screen, row(10) is child 0.
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        TestApp.idle();
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        TestApp.idle();
    }

    /** Sets the open "TimePicker" dialog to the time and presses OK. */
    private void pickTime(int hour, int minute) {
        // The picker is a DialogFragment tagged "TimePicker" on the activity's fragment manager,
        // and the helper takes its dialog.
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TimePicker")).getDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    private static void type(EditText field, String text) {
        // Focus is given before the edit and taken away after it, as a user would, so any listener
        // tied to focus changes also sees the edit.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    @Test
    public void monthListShowsOneRowPerSavedDay() {
        save(day(3), "08:00", "17:00", "2", "Dentist");
        save(day(4), "09:00", "12:00", "1", "");
        // Saving the same day again overwrites the record, now with a start trigger of "3".
        Shift byHand = save(day(5), "08:30", "16:30", "2", "");
        byHand.workStartTrigger = "3";
        db.saveShift(byHand);
        start();

        assertEquals(3, list().getCount());
        View first = row(0);
        assertEquals("03", text(first, R.id.day_icon));
        Calendar third = (Calendar) month.clone();
        third.set(Calendar.DAY_OF_MONTH, 3);
        assertEquals(DateFormat.format("EEE", third), text(first, R.id.day_name));
        assertEquals("08:00", text(first, R.id.work_start));
        assertEquals("17:00", text(first, R.id.work_end));
        // 9:00 is the span from 08:00 to 17:00, and +0:30 is that span less 8:30, the span of the
        // default 08:30–17:00 plan.
        assertEquals("9:00", text(first, R.id.work_time));
        assertEquals("+0:30", text(first, R.id.overtime));
        assertEquals(View.VISIBLE, first.findViewById(R.id.note_panel).getVisibility());
        assertEquals("Dentist", text(first, R.id.note));
        View dayOff = row(1);
        // The day saved with "1" gets the gray icon.
        assertEquals(R.drawable.bg_gray_circle, shadowOf(dayOff.findViewById(R.id.day_icon).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, dayOff.findViewById(R.id.note_panel).getVisibility());
        // On a day off, the whole 3:00 span from 09:00 to 12:00 counts as overtime.
        assertEquals("+3:00", text(dayOff, R.id.overtime));
        View changed = row(2);
        // Only the start time, whose trigger is "3", is drawn in the delete color.
        assertEquals(app.getColor(R.color.colorDelete), ((TextView) changed.findViewById(R.id.work_start)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.colorTextDark), ((TextView) changed.findViewById(R.id.work_end)).getCurrentTextColor());
        // 08:30 to 16:30 is 8:00, which is 0:30 short of 8:30.
        assertEquals("-0:30", text(changed, R.id.overtime));

        // The order setting is only read when the month is reloaded, so moving forward and back
        // forces a reload.
        PreferenceUtils.putString(app, "history_order", "1");
        click(fragment.rootView, R.id.list_date_next);
        click(fragment.rootView, R.id.list_date_prev);
        // With order "1" the newest day comes first, so day 5 heads the list and day 3 ends it.
        assertEquals("05", text(row(0), R.id.day_icon));
        assertEquals("03", text(row(2), R.id.day_icon));
    }

    @Test
    public void arrowsAndMonthYearPickerChangeTheMonth() {
        Calendar previous = (Calendar) month.clone();
        previous.add(Calendar.MONTH, -1);
        // One shift is saved in the previous month and one in an unrelated month. The current
        // month stays empty, so each list count shows which month is loaded.
        save(String.format(Locale.US, "%1$tY-%1$tm-10", previous), "08:00", "16:00", "2", "");
        save("2020-02-11", "08:00", "16:00", "2", "");
        start();
        assertEquals(DateFormat.format("MMM yyyy", month), fragment.dateLabel.getText().toString());
        assertEquals(0, list().getCount());

        click(fragment.rootView, R.id.list_date_prev);
        assertEquals(DateFormat.format("MMM yyyy", previous), fragment.dateLabel.getText().toString());
        assertEquals(1, list().getCount());
        click(fragment.rootView, R.id.list_date_next);
        assertEquals(0, list().getCount());

        // Tapping the month label opens the month-and-year picker.
        click(fragment.rootView, R.id.list_date_str);
        Dialog picker = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog")).getDialog();
        // The custom view of the dialog holds a layout whose first child is the month wheel and
        // whose second is the year wheel.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // The month wheel counts from 1, while Calendar.MONTH counts from 0.
        assertEquals(month.get(Calendar.MONTH) + 1, ((NumberPicker) wheels.getChildAt(0)).getValue());
        ((NumberPicker) wheels.getChildAt(0)).setValue(2);
        ((NumberPicker) wheels.getChildAt(1)).setValue(2020);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // GregorianCalendar month 1 is February, matching wheel value 2.
        assertEquals(DateFormat.format("MMM yyyy", new java.util.GregorianCalendar(2020, 1, 1)), fragment.dateLabel.getText().toString());
        assertEquals("11", text(row(0), R.id.day_icon));
    }

    @Test
    public void pickedStartAndEndTimesAreSavedAndRecounted() throws Exception {
        save(day(3), "08:30", "17:00", "2", "");
        start();
        View row = row(0);
        click(row, R.id.work_end);
        pickTime(18, 0);
        Shift saved = db.findShift(day(3));
        assertEquals("18:00", saved.workEnd);
        // A picked time marks its trigger as "3".
        assertEquals("3", saved.workEndTrigger);
        // Changing the end time leaves the lunch_end column null.
        assertNull(DatabaseUtils.stringForQuery(db.getReadableDatabase(), "SELECT lunch_end FROM shifts WHERE day = ?", new String[]{day(3)}));
        // 08:30 to 18:00 is 9:30, which is +1:00 over the 8:30 plan.
        assertEquals("9:30", text(row, R.id.work_time));
        assertEquals("+1:00", text(row, R.id.overtime));

        click(row, R.id.work_start);
        pickTime(9, 0);
        saved = db.findShift(day(3));
        assertEquals("09:00", saved.workStart);
        assertEquals("3", saved.workStartTrigger);
        // 09:00 to 18:00 is 9:00, which is +0:30.
        assertEquals("9:00", text(row, R.id.work_time));
        assertEquals("+0:30", text(row, R.id.overtime));
        // writeObject throws if the edited Shift, or any field it holds, cannot be serialized, and
        // that fails the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(saved);
    }

    @Test
    public void editControlDeletesOrMarksDayOffKeepingScrollPlace() {
        // Twenty-eight days fit into every month.
        for (int d = 1; d <= 28; d++) save(day(d), "08:30", "17:00", "2", "");
        start();
        // Scrolls so that position 10 is the first visible row. The later checks on
        // getFirstVisiblePosition show that edits keep this place.
        list().setSelection(10);
        TestApp.idle();
        assertEquals(10, list().getFirstVisiblePosition());

        // Row 10 holds day 11, since the list is ascending from day 1. The positive button deletes
        // that day.
        click(row(10), R.id.edit_times);
        press((Dialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(db.findShift(day(11)));
        assertEquals(27, list().getCount());
        assertEquals(10, list().getFirstVisiblePosition());

        // After the deletion, row 10 holds day 12. The neutral button marks it as a day off
        // instead.
        click(row(10), R.id.edit_times);
        press((Dialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(db.findShift(day(12)).active);
        assertEquals(R.drawable.bg_gray_circle, shadowOf(row(10).findViewById(R.id.day_icon).getBackground()).getCreatedFromResId());
        assertEquals(10, list().getFirstVisiblePosition());
    }

    @Test
    public void addDaysSavesSwitchedOnDaysFromTheDayPlan() {
        // Day 1 is already saved, so the add dialog offers only the other days of the month.
        save(day(1), "08:30", "17:00", "2", "");
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        start();
        click(fragment.rootView, R.id.fab_history_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = dialog.findViewById(R.id.add_records);
        // One row is shown for each unsaved day, starting from day 2.
        assertEquals(days - 1, rows.getCount());
        for (int i = 0; i < rows.getCount(); i++) {
            Map<?, ?> item = (Map<?, ?>) rows.getItemAtPosition(i);
            Calendar c = (Calendar) month.clone();
            c.set(Calendar.DAY_OF_MONTH, i + 2);
            // Day indexes above 5 (6 and 7) are treated as weekend, and their rows show "-". The
            // other rows take the default 08:30–17:00 plan.
            boolean weekend = AppUtils.getInstance().getDayIndex(c.getTime()) > 5;
            assertEquals(day(i + 2), item.get("date_db"));
            assertEquals(weekend ? "-" : "08:30", item.get("work_start"));
            assertEquals(weekend ? "-" : "17:00", item.get("work_end"));
        }

        ((SwitchMaterial) dialog.findViewById(R.id.all_days_active)).setChecked(true);
        TestApp.idle();
        View first = rows.getChildAt(0);
        assertTrue(((SwitchMaterial) first.findViewById(R.id.day_active)).isChecked());
        ((SwitchMaterial) first.findViewById(R.id.day_active)).setChecked(false);
        View second = rows.getChildAt(1);
        click(second, R.id.work_start);
        pickTime(7, 0);
        type(second.findViewById(R.id.notes), "Late");
        // Save opens a confirmation dialog, and its positive button does the writing.
        click(dialog.getWindow().getDecorView(), R.id.save);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertFalse(dialog.isShowing());
        assertNull(db.findShift(day(2)));
        Shift third = db.findShift(day(3));
        assertEquals("07:00", third.workStart);
        assertEquals("3", third.workStartTrigger);
        assertEquals("Late", third.notes);
        // Day 1 plus days 3 to the end of the month gives days − 1 rows.
        assertEquals(days - 1, list().getCount());

        click(fragment.rootView, R.id.fab_history_add);
        dialog = ShadowDialog.getLatestDialog();
        rows = dialog.findViewById(R.id.add_records);
        // Only day 2 is still unsaved.
        assertEquals(1, rows.getCount());
        TestApp.idle();
        ((SwitchMaterial) rows.getChildAt(0).findViewById(R.id.day_active)).setChecked(true);
        click(dialog.getWindow().getDecorView(), R.id.save);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        click(fragment.rootView, R.id.fab_history_add);
        // Once day 2 is saved too, the dialog offers no rows.
        assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.add_records)).getCount());
    }

    @Test
    public void addDaysLeavesAHolidayOutOfTheDayPlanInTheEveningToo() throws Exception {
        // The default zone is kept so that it can be restored in finally.
        TimeZone zone = TimeZone.getDefault();
        // Picks a whole-hour offset that makes the local hour 20, kept within -12..11. For
        // example, at UTC hour 3, floorMod(29, 24) − 12 = −7, and 3 − 7 = −4, which is 20:00 of
        // the day before.
        int offset = Math.floorMod(20 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));   // it is 20:xx here now
        // The singleton is cleared so that it is built again under the new zone. It is cleared
        // again in finally, so later tests don't get this one.
        AppUtils.instance = null;
        try {
            // The first Wednesday of the month is a weekday, so without the holiday it would get
            // the plan's times.
            LocalDate holiday = LocalDate.now().with(TemporalAdjusters.firstInMonth(DayOfWeek.WEDNESDAY));
            File cache = new File(app.getFilesDir(), "data/holidays.tmp");
            cache.getParentFile().mkdirs();
            // The holiday is stored as the millisecond time of local midnight in the shifted zone.
            long midnight = holiday.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            Files.write(cache.toPath(), ("[{\"d\":\"" + midnight + "\",\"n\":\"Day\"}]").getBytes());
            start();
            click(fragment.rootView, R.id.fab_history_add);
            ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.add_records);
            Map<?, ?> row = null;
            // Scans the rows until it reaches the row for the holiday.
            for (int i = 0; row == null || !holiday.toString().equals(row.get("date_db")); i++) {
                row = (Map<?, ?>) rows.getItemAtPosition(i);
            }
            // The holiday shows "-" like a weekend, even though the local time is evening.
            assertEquals("-", row.get("work_start"));
            assertEquals("-", row.get("work_end"));
        } finally {
            TimeZone.setDefault(zone);
            AppUtils.instance = null;
        }
    }

    @Test
    public void fastEditWritesChangedFieldsOrToastsOnEmptyMonth() {
        save(day(3), "08:30", "17:00", "2", "");
        save(day(4), "09:00", "18:00", "2", "Early");
        start();
        // Fast edit lists the month's saved shifts, newest first.
        click(fragment.rootView, R.id.fab_history_fast_edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = dialog.findViewById(R.id.add_records);
        TestApp.idle();
        View newest = rows.getChildAt(0);
        // Times are shown in the dialog as four digits without a colon.
        assertEquals("0900", text(newest, R.id.work_start));
        assertEquals("Early", text(newest, R.id.notes));
        View older = rows.getChildAt(1);
        type(older.findViewById(R.id.work_start), "0745");
        type(older.findViewById(R.id.notes), "Train");
        click(dialog.getWindow().getDecorView(), R.id.save);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        Shift edited = db.findShift(day(3));
        // The typed "0745" is saved with a colon and a trigger of "3". The untouched end time
        // keeps its trigger of "1".
        assertEquals("07:45", edited.workStart);
        assertEquals("3", edited.workStartTrigger);
        assertEquals("17:00", edited.workEnd);
        assertEquals("1", edited.workEndTrigger);
        assertEquals("Train", edited.notes);
        // The day that was not edited keeps its trigger.
        assertEquals("1", db.findShift(day(4)).workStartTrigger);
        assertFalse(dialog.isShowing());

        click(fragment.rootView, R.id.list_date_prev);
        // Whatever dialog was shown last is kept, to prove below that fast edit opens no new one.
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(fragment.rootView, R.id.fab_history_fast_edit);
        assertEquals(app.getString(R.string.fast_edit_no_records), ShadowToast.getTextOfLatestToast());
        // For a month with no shifts, only the toast appears.
        assertSame(confirm, ShadowDialog.getLatestDialog());
    }

    @Test
    public void timeRangeFilterRefusesOutOfRangeAndLetters() {
        // The filter follows the InputFilter rule: null accepts the input and "" rejects it. The
        // checks cover HHmm typing.
        HistoryFragment.TimeRangeFilter filter = new HistoryFragment.TimeRangeFilter();
        // Appending "0" to "083" gives "0830", a valid time.
        assertNull(filter.filter("0", 0, 1, new SpannedString("083"), 3, 3));
        // A single digit is accepted while typing.
        assertNull(filter.filter("7", 0, 1, new SpannedString(""), 0, 0));
        // "2400" is out of range for the hour.
        assertEquals("", filter.filter("0", 0, 1, new SpannedString("240"), 3, 3));
        // "0875" is out of range for the minutes.
        assertEquals("", filter.filter("5", 0, 1, new SpannedString("087"), 3, 3));
        // Letters are rejected.
        assertEquals("", filter.filter("ab", 0, 2, new SpannedString(""), 0, 0));
        // Replacing the whole "0830" with "9" leaves "9", which is accepted.
        assertNull(filter.filter("9", 0, 1, new SpannedString("0830"), 0, 4));
        // Inserting "2" at the front gives "2083", which is rejected.
        assertEquals("", filter.filter("2", 0, 1, new SpannedString("083"), 0, 0));
    }

    @Test
    public void saveEditsPadsHhmmAndStopsAtARowWithoutShift() {
        save(day(3), "08:30", "17:00", "2", "");
        start();
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> edited = new HashMap<>();
        edited.put("date_db", day(3));
        edited.put("work_start", "083");
        // The _changed flags select the fields that get written.
        edited.put("work_start_changed", "1");
        edited.put("work_end", "7");
        edited.put("work_end_changed", "1");
        edited.put("note", "");
        rows.add(edited);
        // This copy points at day 4, where no shift is saved.
        Map<String, String> missing = new HashMap<>(edited);
        missing.put("date_db", day(4));
        rows.add(missing);

        SaveEditsClickListener save = new SaveEditsClickListener(fragment, rows, new Dialog(activity));
        // The NullPointerException comes from the row without a shift. The row before it has
        // already been written.
        assertThrows(NullPointerException.class, () -> save.onClick(null, DialogInterface.BUTTON_POSITIVE));
        Shift saved = db.findShift(day(3));
        // "083" is stored as "08:30". The one-digit "7" is stored as "-", and both triggers become
        // "3".
        assertEquals("08:30", saved.workStart);
        assertEquals("3", saved.workStartTrigger);
        assertEquals("-", saved.workEnd);
        assertEquals("3", saved.workEndTrigger);
        assertNull(db.findShift(day(4)));
    }
}
