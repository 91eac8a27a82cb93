/*
 * Robolectric tests for the settings page, the third tab of MainActivity's More tab. open() starts
 * the activity on More, selects that tab, idles and returns the settings fragment from More's
 * child fragment manager. The h3000dp qualifier gives a screen tall enough for every preference
 * row to be laid out at once. The first test checks this, and field() relies on it to find row
 * views by tag. The tests click rows and time boxes, set time pickers, and then read the stored
 * preferences and the shown text.
 */
package app.ui2;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.google.android.material.tabs.TabLayout;

import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;
import net.welvivan.shifttracking.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialogs.AppUtils;
import app.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More tab's settings page: its settings, the language, the day plan and the tolerance time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SettingsFragmentTest {

    private MainActivity main;

    private SettingsFragment open() {
        main = TestApp.startMain(R.id.navigation_more);
        // The More fragment is on the activity's fragment manager. The settings page sits on
        // More's child manager and exists only after the tab switch has been idled.
        Fragment more = main.getSupportFragmentManager().findFragmentByTag("f3");
        TabLayout tabs = more.getView().findViewById(R.id.more_tabLayout);
        tabs.selectTab(tabs.getTabAt(2));
        TestApp.idle();
        return (SettingsFragment) more.getChildFragmentManager().findFragmentByTag("f2");
    }

    private static TextView field(SettingsFragment settings, String tag) {
        // A row that is not laid out can't be found, so this returns null for it.
        return settings.getListView().findViewWithTag(tag);
    }

    /** Clicks a time box and picks the time in the picker that opens, titled as given. */
    private void pick(View box, String title, int hour, int minute) {
        box.performClick();
        TestApp.idle();
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("TimePicker");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        // Checking the title proves that the intended box opened the picker.
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    @Test
    public void showsEverySettingTheCodeReads() {
        SettingsFragment settings = open();
        // Equal counts mean every row is on screen, which the tag lookups below need.
        assertEquals(settings.getListView().getAdapter().getItemCount(), settings.getListView().getChildCount());
        String[] keys = {"language", "day_plan", "tolerance_time", "include_lunch_break", "history_order",
                "missing_hours_multiplier_weekdays", "missing_hours_multiplier_saturday",
                "missing_hours_multiplier_sunday", "missing_hours_multiplier_holidays",
                "overtime_hours_multiplier_weekdays", "overtime_hours_multiplier_saturday",
                "overtime_hours_multiplier_sunday", "overtime_hours_multiplier_holidays",
                "salary", "overtime_pay_hourly"};
        for (String key : keys) {
            Preference preference = settings.findPreference(key);
            assertTrue(key, preference != null && preference.isShown());
        }
        for (int day = 1; day <= 7; day++) {
            for (String field : new String[]{"active", "start", "end", "break"}) {
                // Each of the seven days has four boxes, tagged by name and day number, such as
                // "start6".
                assertTrue(field + day, field(settings, field + day) != null);
            }
        }
    }

    @Test
    public void languageChoiceAppliesLocaleAndRestartsMain() {
        SettingsFragment settings = open();
        settings.findPreference("language").performClick();
        TestApp.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The third language in the list is the one expected to give the "tr" locale.
        list.performItemClick(list.getChildAt(2), 2, 2);
        TestApp.idle();

        assertEquals("tr", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Choosing a language finishes MainActivity and starts it again.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Building a new activity from the restart intent shows that the locale survives the
        // restart.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("tr", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void dayPlanRowsStoreAndShowTheirValues() {
        SettingsFragment settings = open();
        // The off text is a sibling of the Saturday switch and is shown while the day is inactive.
        TextView saturdayOff = (TextView) ((View) field(settings, "active6").getParent()).findViewWithTag("holiday_text");
        assertEquals(View.VISIBLE, saturdayOff.getVisibility());
        assertEquals(View.GONE, field(settings, "start6").getVisibility());

        // Turning the day on stores "1", hides the off text and shows the time boxes.
        field(settings, "active6").performClick();
        assertEquals("1", PreferenceUtils.getString(main, "active6"));
        assertEquals(View.GONE, saturdayOff.getVisibility());
        assertEquals(View.VISIBLE, field(settings, "start6").getVisibility());

        pick(field(settings, "start6"), "Saturday - Work start time", 7, 5);
        pick(field(settings, "end6"), "Saturday - Work end time", 13, 45);
        pick(field(settings, "break6"), "Saturday - Break time", 1, 30);
        assertEquals("07:05", PreferenceUtils.getString(main, "start6"));
        assertEquals("13:45", PreferenceUtils.getString(main, "end6"));
        // Times are stored zero-padded as HH:mm, and the break is stored in minutes: 1:30 becomes
        // "90".
        assertEquals("90", PreferenceUtils.getString(main, "break6"));

        // Rebinding the rows from the stored values shows the values are read back, with the break
        // shown as "1:30".
        settings.getListView().getAdapter().notifyDataSetChanged();
        TestApp.idle();
        assertEquals("07:05", field(settings, "start6").getText().toString());
        assertEquals("13:45", field(settings, "end6").getText().toString());
        assertEquals("1:30", field(settings, "break6").getText().toString());
        assertEquals(View.VISIBLE, field(settings, "break6").getVisibility());
    }

    @Test
    public void toleranceTimeIsStoredInMinutesAndShownFormatted() {
        SettingsFragment settings = open();
        TextView summary = field(settings, "tolerance_time");
        // The summary's parent is the row that opens the picker.
        pick((View) summary.getParent(), "Tolerance time", 0, 15);
        assertEquals("15", PreferenceUtils.getString(main, "tolerance_time"));
        assertEquals("0:15", summary.getText().toString());
    }

    @Test
    public void otherChangesRescheduleTheBaseAlarms() {
        SettingsFragment settings = open();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Every alarm is cancelled first, so the count afterwards covers only what this change
            // schedules.
            alarms.cancel(alarm.operation);
        }
        settings.findPreference("include_lunch_break").performClick();
        TestApp.idle();
        assertFalse(PreferenceUtils.getBoolean(main, "include_lunch_break", true));
        // Changing a setting outside the day plan schedules 16 alarms.
        assertEquals(16, shadowOf(alarms).getScheduledAlarms().size());
    }

    /** An unset plan gives the weekday defaults that the parsing callers need, shown formatted. */
    @Test
    public void defaultsAndDurationFormatting() {
        SettingsFragment settings = open();
        assertEquals("08:30", field(settings, "start1").getText().toString());
        assertEquals("17:00", field(settings, "end5").getText().toString());
        assertEquals("1:00", field(settings, "break1").getText().toString());
        assertEquals(View.GONE, field(settings, "start7").getVisibility());
        // An unset tolerance is shown as "-".
        assertEquals("-", field(settings, "tolerance_time").getText().toString());
        AppUtils utils = AppUtils.getInstance();
        // 605 minutes is 10 hours 5 minutes. Hours are not padded, and a negative duration takes
        // its sign before the hours, so −75 gives "-1:15".
        assertEquals("10:05", utils.formatDuration(605, "-", main));
        assertEquals("-1:15", utils.formatDuration(-75, "-", main));
    }
}
