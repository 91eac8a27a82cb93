package app.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.ui.dialogs.AppUtils;
import app.util.PreferenceUtils;
import net.welvivan.shifttracking.R;
import net.welvivan.shifttracking.TestApp;
import net.welvivan.shifttracking.alarm.TriggerStarterWorkerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTriggersTest {
    private final Application app = TestApp.app();

    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm a : alarms()) {
            if (shadowOf(a.operation).getRequestCode() == requestCode) return a;
        }
        return null;
    }

    /** Day key 1 (Monday) .. 7 (Sunday) of the calendar's day. */
    private static int key(Calendar day) {
        return (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    private static int todayCode(int base) {
        return base + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** The alarm of the day offset days ahead at hh:mm less 3 hours, at 10 seconds. */
    private static long at(int offset, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_WEEK, offset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 10);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, -180);
        return c.getTimeInMillis();
    }

    private long when(int requestCode) {
        return alarm(requestCode).triggerAtTime / 1000 * 1000;
    }

    private void addTrigger(String type, String t1, String t2) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("t1", t1);
        values.put("t2", t2);
        ShiftDatabaseHelper db = new ShiftDatabaseHelper(app);
        db.getWritableDatabase().insert("triggers", null, values);
        db.close();
    }

    private void scan(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Collections.singletonList(result));
    }

    private void locate(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    private Shift today() {
        return new ShiftDatabaseHelper(app).getOrCreateShift(AppUtils.getInstance().getTodayKey());
    }

    /** Fires the alarm and runs the service it starts until its check is done; null when none starts. */
    private TriggerStarterWorkerService fire(PendingIntent alarm) throws Exception {
        alarm.send();
        TestApp.idle();
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) return null;
        TriggerStarterWorkerService service = Robolectric.buildService(TriggerStarterWorkerService.class, started)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        ShadowLooper worker = shadowOf(service.workerHandler.getLooper());
        worker.idle();
        TestApp.idle();
        worker.idleFor(Duration.ofSeconds(10));
        return service;
    }

    @Test
    public void appStartSchedulesTodayAndTheNextSevenDays3HoursEarly() {
        for (int k = 1; k <= 7; k++) {
            PreferenceUtils.putString(app, "start" + k, String.format("%02d:%02d", 6 + k, k));
            PreferenceUtils.putString(app, "end" + k, (12 + k) + ":30");
        }
        TestApp.startMain(R.id.navigation_today);
        assertEquals(16, alarms().size());
        for (int offset = 0; offset <= 7; offset++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_WEEK, offset);
            int k = key(day);
            int code = day.get(Calendar.DAY_OF_MONTH) + offset;
            assertEquals(at(offset, 6 + k, k), when(1000 + code));
            assertEquals(at(offset, 12 + k, 30), when(2000 + code));
            Intent start = shadowOf(alarm(1000 + code).operation).getSavedIntent();
            assertEquals("work_start", start.getStringExtra("alarm_type"));
            assertEquals(at(offset, 6 + k, k), start.getLongExtra("start_time", 0) / 1000 * 1000);
            assertEquals("work_end", shadowOf(alarm(2000 + code).operation).getSavedIntent().getStringExtra("alarm_type"));
        }
    }

    @Test
    public void settingsChangeReschedulesTheAlarms() {
        Fragment more = TestApp.startMain(R.id.navigation_more).getSupportFragmentManager().findFragmentByTag("f3");
        TabLayout tabs = more.getView().findViewById(R.id.more_tabLayout);
        tabs.selectTab(tabs.getTabAt(2));
        TestApp.idle();
        assertEquals(at(0, 8, 30), when(todayCode(1000)));
        PreferenceUtils.putString(app, "start" + key(Calendar.getInstance()), "10:15");
        TestApp.idle();
        assertEquals(at(0, 10, 15), when(todayCode(1000)));
    }

    /** The perform input of the queued WorkManagerTrigger run (Room is read off the main thread). */
    private static String queued(WorkManagerImpl workManager) {
        return CompletableFuture.supplyAsync(() -> {
            for (String id : workManager.getWorkDatabase().workSpecDao().getUnfinishedWorkWithName("ST-WorkManagerSetter")) {
                WorkSpec spec = workManager.getWorkDatabase().workSpecDao().getWorkSpec(id);
                if (spec.state == WorkInfo.State.ENQUEUED) return id + " " + spec.input.getString("perform");
            }
            return null;
        }).join();
    }

    @Test
    public void workerReschedulesTheAlarmsAndAlternatesItsRuns() throws Exception {
        TestApp.startMain(R.id.navigation_today);
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        assertTrue(queued(workManager).endsWith(" wifi_connected"));
        for (String next : new String[]{"wifi_disconnected", "wifi_connected"}) {
            ShadowAlarmManager.reset();
            workManager.startWork(queued(workManager).split(" ")[0]);
            TestApp.waitFor(() -> alarms().size() == 16 && String.valueOf(queued(workManager)).endsWith(" " + next));
        }
    }

    @Test
    public void alarmWithBothTriggersOffStartsNothing() throws Exception {
        new AlarmScheduler().scheduleTodayBaseAlarm(app, false);
        assertNull(fire(alarm(todayCode(1000)).operation));
    }

    @Test
    public void workStartWifiMatchRecordsTheStart() throws Exception {
        PreferenceUtils.putBoolean(app, "trigger_wifi", true);
        addTrigger("1", "Office", null);
        scan("Office");
        new AlarmScheduler().scheduleTodayBaseAlarm(app, false);
        String now = PreferenceUtils.getCurrentHourMinute();
        TriggerStarterWorkerService service = fire(alarm(todayCode(1000)).operation);
        assertEquals(now, today().workStart);
        assertEquals("1", today().workStartTrigger);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(alarm(9000));
    }

    @Test
    public void workStartGpsCountsWithin50Metres() throws Exception {
        PreferenceUtils.putBoolean(app, "trigger_gps", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        addTrigger("2", "47.0", "8.0");
        locate(47.0005, 8.0);   // 55.6 m away
        new AlarmScheduler().scheduleTodayBaseAlarm(app, false);
        fire(alarm(todayCode(1000)).operation);
        assertEquals("-", today().workStart);
        ScheduledAlarm next = alarm(9000);
        assertEquals(SystemClock.elapsedRealtime() + 5 * 60000, next.triggerAtTime);
        locate(47.0004, 8.0);   // 44.5 m away
        fire(next.operation);
        assertEquals("2", today().workStartTrigger);
    }
}
