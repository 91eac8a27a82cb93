/*
 * Robolectric tests that start the main activity on its Stats page and check the figures it draws
 * from shifts saved in the database, the rates stored as preferences and the holidays served by
 * the local test server. Each test saves shifts and settings first and then starts the activity,
 * so the fragment reads them when it first builds the month. Helpers find the Stats fragment by
 * its pager tag and read or click its views, idling the main looper after each click. The geocoder
 * shadow and `locate` feed a country to the holiday lookup. The `AppUtils` instance is cleared
 * around every test, so no test sees another's country.
 */
package app.ui2;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.testserver.ReplacementServer;
import app.ui.dialogs.AppUtils;
import app.ui.dialogs.HolidayFetchTask;
import app.ui.dialogs.HolidayProvider;
import app.util.PreferenceUtils;
import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;
import net.welvivan.shifttracking.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The geocoder shadow is installed for every test in the class, so any geocoding the app does
 * returns whatever `locate` last stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StatsFragmentTest.CountryGeocoder.class)
public class StatsFragmentTest {

    /** The test's geocoder: every place lies in the country that {@link #locate} names; none answers null. */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        /**
         * Static, so a value set in one test stays for later tests until `locate` sets it again.
         */
        static String country;

        /**
         * Coordinates and the result limit are ignored: the answer depends only on `country`.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setCountryName(country);
            // A null country gives a null list rather than an empty one, which
            // `aGeocoderWithoutAnAnswerLeavesTheCountryUnset` relies on.
            return country == null ? null : Collections.singletonList(address);
        }
    }

    private final Context app = TestApp.app();
    /**
     * First day of the current month; all dates in the tests are built from it, so they fall in
     * the month the page opens on.
     */
    private final LocalDate month = LocalDate.now().withDayOfMonth(1);
    private ReplacementServer server;
    private MainActivity activity;

    /**
     * Runs both before and after each test, so a leftover server is stopped and the `AppUtils`
     * instance (with its detected country) is rebuilt from scratch.
     */
    @Before
    @After
    public void reset() {
        if (server != null) server.stop();
        AppUtils.instance = null;
    }

    /**
     * First date in the current month falling on the given weekday, so the first Saturday, for
     * example, is always inside the month shown.
     */
    private LocalDate first(DayOfWeek day) {
        return month.with(TemporalAdjusters.firstInMonth(day));
    }

    /**
     * Stores a shift through the app's own database helper; `active` is stored as given.
     */
    private void save(LocalDate day, String start, String end, String active) {
        Shift shift = new Shift(app);
        shift.setDay(day.toString());
        shift.setActive(active);
        shift.setWorkStart(start);
        shift.setWorkEnd(end);
        new ShiftDatabaseHelper(app).saveShift(shift);
    }

    private void set(String key, String value) {
        PreferenceUtils.putString(app, key, value);
    }

    private StatsFragment stats() {
        // `ViewPager2` fragment adapters tag each page "f" plus its item id, so "f2" is the third
        // page, the Stats tab.
        return (StatsFragment) activity.getSupportFragmentManager().findFragmentByTag("f2");
    }

    private TextView view(int id) {
        return stats().rootView.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        TestApp.idle();
    }

    /** The phone's location service finds it in the country (in US English, as the geocoder gives it). */
    private void locate(String country) {
        CountryGeocoder.country = country;
        // The permission is granted before the location is simulated, so the app may read it.
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The location keeps latitude and longitude at zero; only its time is set, since the
        // geocoder shadow ignores coordinates.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private File cache() {
        // The holiday cache file that the provider writes and that the cache tests read or plant.
        return new File(app.getFilesDir(), "data/holidays.tmp");
    }

    private static String label(LocalDate month) {
        // Same pattern as the month caption, so the expected caption follows the device locale
        // just as the page does.
        return DateFormat.format("MMM yyyy", java.sql.Date.valueOf(month)).toString();
    }

    private static String money(float amount) {
        // Formats through the app's own currency formatter, so the expected strings match whatever
        // locale and symbol it uses.
        return AppUtils.getInstance().formatCurrency(amount);
    }

    @Test
    public void monthFiguresComeFromTheSavedShifts() {
        // Weekday shifts are measured against a 510-minute plan; weekend shifts count wholly as
        // overtime.
        save(first(DayOfWeek.MONDAY), "08:00", "18:00", "0");   // 600 worked, 90 over the 510 planned
        save(first(DayOfWeek.TUESDAY), "09:00", "16:00", "0");  // 420 worked, 90 missing
        save(first(DayOfWeek.SATURDAY), "10:00", "12:00", "0"); // day off: 120 overtime
        save(first(DayOfWeek.SUNDAY), "10:00", "11:00", "0");   // day off: 60 overtime
        // The last day of the previous month must not reach this month's sums.
        save(month.minusDays(1), "08:00", "20:00", "0");        // other month: not counted
        set("overtime_hours_multiplier_weekdays", "1.5");
        set("overtime_hours_multiplier_saturday", "2");
        set("overtime_hours_multiplier_sunday", "3");
        set("missing_hours_multiplier_weekdays", "2");
        set("overtime_pay_hourly", "12");
        set("salary", "3000");
        activity = TestApp.startMain(R.id.navigation_stats);

        // 600 + 420 + 120 + 60 = 1200 minutes, shown as 20:00.
        assertEquals("20:00", text(R.id.work_sum_value));
        // 1200 minutes over 4 shifts = 300, shown as 5:00.
        assertEquals("5:00", text(R.id.work_avg_value));
        // Mean start of 08:00, 09:00, 10:00 and 10:00 is 9:15; the end at 14:15 is the mean of 18,
        // 16, 12 and 11 o'clock.
        assertEquals("09:15", text(R.id.work_start_value));
        assertEquals("14:15", text(R.id.work_end_value));
        // 90 + 120 + 60 = 270 minutes of overtime.
        assertEquals("4:30", text(R.id.overtime_hours_value));
        // Weekday 90 × 1.5 = 135, Saturday 120 × 2 = 240, Sunday 60 × 3 = 180, so 555 weighted
        // minutes.
        assertEquals("9:15", text(R.id.overtime_hours_multiplied_value)); // 135 + 240 + 180
        assertEquals("1:30", text(R.id.missing_hours_value));
        // 90 missing minutes times the weekday multiplier 2 = 180.
        assertEquals("3:00", text(R.id.missing_hours_multiplied_value));
        assertEquals("6:15", text(R.id.overtime_hours_remaining_value)); // 555 - 180
        assertEquals(money(12f), text(R.id.overtime_pay_value));
        assertEquals(money(75f), text(R.id.overtime_pay_total_value)); // 12 * 375 / 60
        assertEquals(money(3000f), text(R.id.salary_value));
        // Salary spread over the days of this month, plus the 75 overtime pay spread over the 4
        // shifts.
        float daily = 3000f / Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) + 75f / 4;
        assertEquals(money(daily), text(R.id.daily_wages_value));
        // The daily wage divided by the 300-minute average workday, scaled to one hour.
        assertEquals(money(daily / 300f * 60f), text(R.id.hourly_wages_value));
    }

    @Test
    public void aMonthWithoutShiftsShowsDashes() {
        // A shift in this month only, so stepping one month ahead lands on an empty month.
        save(first(DayOfWeek.MONDAY), "08:00", "18:00", "0");
        set("overtime_pay_hourly", "12");
        set("salary", "3000");
        activity = TestApp.startMain(R.id.navigation_stats);
        assertEquals("10:00", text(R.id.work_sum_value));

        click(R.id.list_date_next);

        for (int id : new int[]{R.id.work_sum_value, R.id.work_avg_value, R.id.work_start_value, R.id.work_end_value,
                R.id.salary_value, R.id.daily_wages_value, R.id.hourly_wages_value, R.id.overtime_hours_value,
                R.id.overtime_hours_multiplied_value, R.id.missing_hours_value, R.id.missing_hours_multiplied_value,
                R.id.overtime_pay_value, R.id.overtime_hours_remaining_value, R.id.overtime_pay_total_value}) {
            // With no shifts every figure shows a dash, including the salary, which is set.
            assertEquals("-", text(id));
        }
        // The holiday caption still shows a count of zero, not a dash.
        assertEquals(app.getString(R.string.national_holidays) + " (0)", text(R.id.holidays));
    }

    @Test
    public void anUnsetRateOrSalaryAsksForItAndOpensTheSettings() {
        save(first(DayOfWeek.MONDAY), "08:00", "18:00", "0");
        // Neither rate nor salary is set, so those fields show input prompts instead of amounts.
        activity = TestApp.startMain(R.id.navigation_stats);

        assertEquals(app.getString(R.string.overtime_pay_hourly_input), text(R.id.overtime_pay_value));
        assertEquals("-", text(R.id.overtime_pay_total_value));
        assertEquals(app.getString(R.string.salary_input), text(R.id.salary_value));
        assertEquals("-", text(R.id.daily_wages_value));

        // Tapping the salary prompt switches the main pager to the More tab.
        click(R.id.salary_value);

        assertEquals(3, activity.pager.getCurrentItem());
        MoreTabFragment more = (MoreTabFragment) activity.getSupportFragmentManager().findFragmentByTag("f3");
        // Inside the More tab the third inner tab is the one selected.
        assertEquals(2, more.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void arrowsAndThePickerChangeTheMonth() {
        LocalDate previous = month.minusMonths(1);
        // Two days into the previous month, four hours long.
        save(previous.plusDays(2), "08:00", "12:00", "1");
        // Five months ahead, two hours long, reached only through the picker.
        save(month.plusMonths(5), "08:00", "10:00", "1");
        activity = TestApp.startMain(R.id.navigation_stats);

        click(R.id.list_date_prev);
        assertEquals(label(previous), text(R.id.list_date_str));
        assertEquals("4:00", text(R.id.work_sum_value));

        click(R.id.list_date_next);
        assertEquals(label(month), text(R.id.list_date_str));

        // Tapping the caption opens the month and year picker dialog.
        click(R.id.list_date_str);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog");
        // The pickers are gathered depth-first from the dialog's views; the test takes the first
        // as the month and the second as the year.
        List<NumberPicker> pickers = pickers(picker.getDialog().getWindow().getDecorView(), new ArrayList<>());
        // The month picker uses 1-based months and starts on the month shown.
        assertEquals(month.getMonthValue(), pickers.get(0).getValue());
        LocalDate target = month.plusMonths(5);
        pickers.get(0).setValue(target.getMonthValue());
        pickers.get(1).setValue(target.getYear());
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        // `Calendar.MONTH` is 0-based, hence the minus one.
        assertEquals(target.getMonthValue() - 1, stats().calendar.get(Calendar.MONTH));
        assertEquals("2:00", text(R.id.work_sum_value));
    }

    /**
     * Walks the view tree depth-first, adding every `NumberPicker` to `found` in layout order;
     * other leaf views are skipped.
     */
    private static List<NumberPicker> pickers(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) found.add((NumberPicker) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) pickers(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    @Test
    public void breakdownDialogsShowEachDayKindWithItsMultiplier() {
        save(first(DayOfWeek.TUESDAY), "09:00", "16:00", "0");  // 90 missing
        save(first(DayOfWeek.SATURDAY), "10:00", "12:00", "0"); // 120 overtime
        set("missing_hours_multiplier_weekdays", "abc");        // unparsable: counts as 1
        set("missing_hours_multiplier_saturday", "3");
        set("overtime_hours_multiplier_saturday", "1.5");
        activity = TestApp.startMain(R.id.navigation_stats);
        assertEquals("1:30", text(R.id.missing_hours_multiplied_value));

        click(R.id.missing_hours_multiplied_value);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.missing_hours), ((TextView) dialog.findViewById(R.id.om_title)).getText().toString());
        assertEquals("1:30", ((TextView) dialog.findViewById(R.id.om_hours_sum)).getText().toString());
        // Weekday row: 1:30 × 1.0; the Saturday row shows its multiplier 3.0 but dashes, as no
        // Saturday time is missing.
        assertRow(dialog, 0, R.string.weekdays, "1:30", "x1.0", "1:30");
        assertRow(dialog, 1, R.string.saturday, "-", "x3.0", "-");

        click(R.id.overtime_hours_multiplied_value);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.overtime_hours), ((TextView) dialog.findViewById(R.id.om_title)).getText().toString());
        assertEquals("3:00", ((TextView) dialog.findViewById(R.id.om_multiplied_hours_sum)).getText().toString());
        // Saturday overtime: 120 × 1.5 = 180 minutes = 3:00; the fourth row is national holidays,
        // with its multiplier unset at 1.0.
        assertRow(dialog, 1, R.string.saturday, "2:00", "x1.5", "3:00");
        assertRow(dialog, 3, R.string.national_holidays, "-", "x1.0", "-");
        // The dialog's own cancel view dismisses it.
        dialog.findViewById(R.id.cancel_dialog).performClick();
        assertFalse(dialog.isShowing());
    }

    private void assertRow(Dialog dialog, int row, int label, String hours, String multiplier, String weighted) {
        // Each adapter row is a map keyed by the dialog's column view names.
        @SuppressWarnings("unchecked")
        Map<String, String> item = (Map<String, String>) ((ListView) dialog.findViewById(R.id.listview_records)).getAdapter().getItem(row);
        assertEquals(app.getString(label), item.get("om_date"));
        assertEquals(hours, item.get("om_hours"));
        assertEquals(multiplier, item.get("om_multiplier"));
        assertEquals(weighted, item.get("om_multiplied_hours"));
    }

    @Test
    public void nationalHolidaysOfTheDetectedCountryAreListedInTurkishAndWeighted() throws Exception {
        // The tenth of this month is served as a holiday in the "tr" set and worked for four
        // hours.
        LocalDate holiday = month.withDayOfMonth(10);
        server = TestApp.startServer();
        server.addHoliday("tr", holiday, "Victory Day");
        save(holiday, "09:00", "13:00", "1");                   // day off: 240 overtime
        set("overtime_hours_multiplier_holidays", "2");
        set("language", "tr");
        // Country comes from the geocoder shadow, so the holiday fetch asks for Turkey.
        locate("Turkey");

        activity = TestApp.startMain(R.id.navigation_stats);

        // Idles the main looper in 20-second steps until the background fetch has filled the
        // caption with a count of 8.
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            return text(R.id.holidays).endsWith("(8)");
        });
        assertEquals("Turkey", AppUtils.getInstance().country);
        String list = text(R.id.holidays_value);
        // The list must hold Turkish names, not the English name that the server gave.
        assertTrue(list, list.contains("Yılbaşı") && list.contains("Zafer Bayramı") && !list.contains("Victory"));
        // The same 8 holidays were written to the cache file as a JSON array.
        assertEquals(8, new JSONArray(new String(Files.readAllBytes(cache().toPath()))).length());

        // Going a month away and back redraws the month, now with the holiday known.
        click(R.id.list_date_next);
        click(R.id.list_date_prev);
        // A worked holiday counts whole as overtime: 240 minutes, doubled by the holiday
        // multiplier to 480 = 8:00.
        assertEquals("4:00", text(R.id.overtime_hours_value));
        assertEquals("8:00", text(R.id.overtime_hours_multiplied_value));
    }

    @Test
    public void holidayPageOfACountryWithAnIIsFoundWhateverTheAppLanguage() throws Exception {
        server = TestApp.startServer();
        // The server holds the holidays under the lowercase key "italy".
        server.addHoliday("italy", month.withDayOfMonth(10), "Festa");
        server.addHoliday("italy", month.withDayOfMonth(20), "Festa nazionale");
        set("language", "tr");
        locate("Italy");

        activity = TestApp.startMain(R.id.navigation_stats);

        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            // Two holidays are counted, so the page for Italy was found.
            return text(R.id.holidays).endsWith("(2)");
        });
        assertTrue(text(R.id.holidays_value).contains("Festa nazionale"));
    }

    @Test
    public void aGeocoderWithoutAnAnswerLeavesTheCountryUnset() {
        locate(null);
        activity = TestApp.startMain(R.id.navigation_stats);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // A null answer from the geocoder leaves the country as an empty string rather than null.
        assertEquals("", AppUtils.getInstance().country);
    }

    @Test
    public void otherLanguagesGetTranslatedNamesOfTheNationalRowsOnly() throws Exception {
        server = TestApp.startServer();
        // A row flagged `false` by the test server is expected to be left out of the cache.
        server.addHoliday("us", month.withDayOfMonth(12), "Labor Day Eve", false);
        set("language", "de");

        // Runs the fetch directly on the test thread, with no activity, so the cache is written
        // before the next line.
        new HolidayFetchTask(new HolidayProvider(app, "United States")).run();

        String names = new String(Files.readAllBytes(cache().toPath()));
        // German names are written for the national rows; the flagged row is missing.
        assertTrue(names, names.contains("Neujahr") && names.contains("Unabhängigkeitstag") && !names.contains("Eve"));
    }

    @Test
    public void averageTimeSkipsDashesAndTruncates() {
        // Dashes are skipped: the mean of 08:30 and 09:00 is 08:45.
        assertEquals("08:45", StatsFragment.averageTime("08:30 - 09:00"));
        // 480 and 481 minutes average to 480.5, which is cut to 08:00, not rounded.
        assertEquals("08:00", StatsFragment.averageTime("08:00 08:01"));
        // Nothing but dashes gives an empty string.
        assertEquals("", StatsFragment.averageTime("- -"));
    }

    @Test
    public void holidayCacheCountsOnlyThisYearAndMatchesWithinTenHours() throws Exception {
        long day = System.currentTimeMillis();
        File file = cache();
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            // Plants a one-entry cache by hand: "d" holds the time in milliseconds and "n" the
            // name.
            writer.write("[{\"d\":\"" + day + "\",\"n\":\"Day\"}]");
        }
        HolidayProvider provider = new HolidayProvider(app, "Turkey");
        // 659 minutes after the stored time still matches, and so does 10 hours before; 11 hours
        // after does not.
        assertTrue(provider.isHoliday(new Date(day + Duration.ofMinutes(659).toMillis())));
        assertTrue(provider.isHoliday(new Date(day - Duration.ofHours(10).toMillis())));
        assertFalse(provider.isHoliday(new Date(day + Duration.ofHours(11).toMillis())));

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Backdating the file by a year makes it count as stale: the lookup fails and the file is
        // deleted.
        file.setLastModified(lastYear.getTimeInMillis());
        assertFalse(new HolidayProvider(app, "Turkey").isHoliday(new Date(day)));
        assertFalse(file.exists());
    }
}
