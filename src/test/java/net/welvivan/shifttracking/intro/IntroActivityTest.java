/*
 * Checks the intro that a first run of MainActivity launches: paging with dots and the skip
 * button, the first_run flag, which permissions each page requests and under which request code,
 * what a fine-location grant schedules, and the work-time picker. Every test builds MainActivity
 * with no saved version code so that it starts the intro. It then builds IntroActivity from that
 * same started intent and presses next to reach the wanted page. Clicks go through click, which
 * idles so that results are in place before asserting.
 */
package net.welvivan.shifttracking.intro;

import android.Manifest;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;
import net.welvivan.shifttracking.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro that the first run of MainActivity starts. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    private IntroActivity intro;

    /** Starts MainActivity as a first run and the intro that it starts, then goes to the given page. */
    private IntroActivity openPage(int page) {
        // Robolectric gives each test fresh preferences, so no version code is saved and
        // MainActivity treats this as a first run.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());
        // Building from the started intent hands the intro the same extras that MainActivity set.
        intro = Robolectric.buildActivity(IntroActivity.class, started).setup().get();
        for (int i = 0; i < page; i++) {
            click(R.id.next);
        }
        return intro;
    }

    private void click(int id) {
        intro.findViewById(id).performClick();
        TestApp.idle();
    }

    private List<String> lastRequest(int requestCode) {
        // Fails unless the latest permission request used the expected code. In these tests, 1001
        // comes from skip and 1002 from the permission buttons.
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        return Arrays.asList(request.requestedPermissions);
    }

    @Test
    public void pagesWithDotsAndNextClosesOnTheLastPage() {
        openPage(0);
        assertArrayEquals(new int[]{R.layout.intro_1, R.layout.intro_2, R.layout.intro_3, R.layout.intro_4,
                R.layout.intro_5}, intro.layoutIds);
        // On every page exactly one of the five dots, the one matching the page, has the active
        // color.
        int active = intro.getColor(R.color.colorIntroDotActive);
        for (int page = 0; page < 5; page++) {
            assertEquals(page, intro.viewPager.getCurrentItem());
            assertEquals(5, intro.dotsLayout.getChildCount());
            for (int dot = 0; dot < 5; dot++) {
                int color = ((TextView) intro.dotsLayout.getChildAt(dot)).getCurrentTextColor();
                assertEquals(dot == page, color == active);
            }
            // Skip shows on pages 0 to 3 and is gone on the last page. On that page next reads as
            // the start text, and one more click finishes the intro.
            assertEquals(page < 4 ? View.VISIBLE : View.GONE, intro.skipButton.getVisibility());
            if (page < 4) {
                click(R.id.next);
            }
        }
        assertEquals(intro.getString(R.string.start_activity), ((TextView) intro.findViewById(R.id.next)).getText());
        assertFalse(intro.isFinishing());
        click(R.id.next);
        assertTrue(intro.isFinishing());
        // getBoolean defaults to true here, so the assertion fails if first_run was never written.
        assertFalse(intro.getSharedPreferences("st_private_variables", 0).getBoolean("first_run", true));
    }

    @Test
    public void skipAsksForMissingPermissionsMarksFirstRunDoneAndCloses() {
        openPage(0);
        // INTERNET is granted first, so the request must list only the permissions still missing.
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.INTERNET);
        click(R.id.skip);
        List<String> asked = lastRequest(1001);
        assertTrue(asked.contains(FINE) && asked.contains(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
        assertFalse(asked.contains(Manifest.permission.INTERNET));
        assertFalse(asked.contains(Manifest.permission.RECEIVE_BOOT_COMPLETED));
        assertFalse(intro.getSharedPreferences("st_private_variables", 0).getBoolean("first_run", true));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void locationPageAsksForMissingPermissionsAndAGrantStartsTheTriggers() {
        openPage(2);
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.INTERNET);
        click(R.id.fab_permissions_give);
        List<String> asked = lastRequest(1002);
        // Fine location must come first in the request, which is why results[0] below holds its
        // result.
        assertEquals(FINE, asked.get(0));
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)));
        assertFalse(asked.contains(Manifest.permission.INTERNET));

        // Clears the alarms scheduled so far, so the count after the grant covers only what the
        // grant handling scheduled.
        AlarmManager alarms = (AlarmManager) intro.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        // The shadow grant makes the permission state match the result array, where only index 0,
        // fine location, is granted.
        shadowOf(TestApp.app()).grantPermissions(FINE);
        int[] results = new int[asked.size()];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        results[0] = PackageManager.PERMISSION_GRANTED;
        intro.onRequestPermissionsResult(1002, asked.toArray(new String[0]), results);
        TestApp.idle();
        assertEquals(16, shadowOf(alarms).getScheduledAlarms().size());
        // After fine location is granted, the follow-up request under the same code asks for
        // background location alone.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_BACKGROUND_LOCATION), lastRequest(1002));
    }

    @Test
    public void backgroundPageAsksForFineLocation() {
        openPage(3);
        click(R.id.fab_permission_background_location_give);
        // Fine location is not granted here, so the background page's button asks for fine
        // location.
        assertEquals(Arrays.asList(FINE), lastRequest(1002));
    }

    @Test
    public void timeBoxOpensPickerTitledByItsDescriptionAndShowsThePickedTime() {
        openPage(1);
        click(R.id.intro_work_start);
        DialogFragment picker = (DialogFragment) intro.getSupportFragmentManager().findFragmentByTag("TimePicker");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        // The picker is titled with the description string of the clicked time box.
        assertEquals(intro.getString(R.string.work_start_time), shadowOf(dialog).getTitle().toString());
        dialog.updateTime(7, 45);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // The picked time shows as two-digit hours and minutes, so 7:45 becomes "07:45".
        assertEquals("07:45", ((TextView) intro.findViewById(R.id.intro_work_start)).getText().toString());
    }
}
