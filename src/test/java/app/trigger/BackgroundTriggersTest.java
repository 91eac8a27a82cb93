/*
 * Robolectric tests of background triggers: AlarmScheduler sets a work_start and a work_end alarm
 * per day, 3 hours before the planned times, and each fired alarm starts
 * TriggerStarterWorkerService, which checks Wi-Fi scans and GPS against the triggers table and
 * either records the time on today's shift or leaves a follow-up alarm (request code 9000 for
 * starts, 9001 for ends). Helpers find alarms by request code, fake scans and locations, and
 * replay an alarm as AlarmManager would; one test swaps in a WorkManager that runs nothing by
 * itself.
 */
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
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.ui.dialogs.AppUtils;
import app.util.PreferenceUtils;
import net.welvivan.shifttracking.R;
import net.welvivan.shifttracking.TestApp;
import net.welvivan.shifttracking.alarm.TriggerStarterBroadcastReceiver;
import net.welvivan.shifttracking.alarm.TriggerStarterWorkerService;
import net.welvivan.shifttracking.alarm.WorkManagerTrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTriggersTest {
    private final Application app = TestApp.app();
    private final AlarmManager alarmManager = app.getSystemService(AlarmManager.class);

    /** The alarms that reach TriggerStarterBroadcastReceiver. */
    private List<ScheduledAlarm> alarms() {
        List<ScheduledAlarm> list = new ArrayList<>();
        // Other alarms the app sets are left out by matching the component of each alarm's saved
        // intent.
        for (ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
            if (new ComponentName(app, TriggerStarterBroadcastReceiver.class)
                    .equals(shadowOf(a.operation).getSavedIntent().getComponent())) list.add(a);
        }
        return list;
    }

    private ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm a : alarms()) {
            // The first match is returned, which relies on request codes being unique among these
            // alarms.
            if (shadowOf(a.operation).getRequestCode() == requestCode) return a;
        }
        return null;
    }

    /** Day key 1 (Monday) .. 7 (Sunday). */
    private static int key(Calendar day) {
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7: Monday gives (2 + 5) % 7 + 1 = 1, Sunday
        // (1 + 5) % 7 + 1 = 7, Saturday 12 % 7 + 1 = 6.
        return (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    private static Calendar day(int offset) {
        Calendar day = Calendar.getInstance();
        // add rolls over month and year ends, so offset 7 from the 28th lands in the next month.
        day.add(Calendar.DAY_OF_WEEK, offset);
        return day;
    }

    /** The request code of the day offset days ahead: base + day of month. */
    private static int code(int base, int offset) {
        // Day 5 of the month gives 1005 with base 1000; eight consecutive days always have
        // different days of the month, so the codes for offsets 0 to 7 never collide.
        return base + day(offset).get(Calendar.DAY_OF_MONTH);
    }

    /** hh:mm of the day offset days ahead less 3 hours, at 10 seconds. */
    private static long at(int offset, int hour, int minute) {
        Calendar c = day(offset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 10);
        c.set(Calendar.MILLISECOND, 0);
        // Subtracting 180 minutes can cross midnight: offset 0 at 01:00 gives 22:00:10 of the day
        // before.
        c.add(Calendar.MINUTE, -180);
        return c.getTimeInMillis();
    }

    private long when(int requestCode) {
        // Milliseconds are dropped so the value compares with at(), whose milliseconds are 0.
        return alarm(requestCode).triggerAtTime / 1000 * 1000;
    }

    private void addTrigger(String type, String t1, String t2) {
        ContentValues values = new ContentValues();
        // Type "1" rows hold an SSID in t1; the GPS test stores type "2" with latitude in t1 and
        // longitude in t2.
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
        // The given SSID becomes the only scan result, replacing any earlier one.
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

    /** The time was "HH:mm" now or when before was taken. */
    private static void assertNow(String before, String time) {
        // Accepts the minute captured before the action or the current one, so a minute boundary
        // passing mid-test does not break the check.
        assertTrue(time, time.equals(before) || time.equals(PreferenceUtils.getCurrentHourMinute()));
    }

    /**
     * Fires the alarm as AlarmManager does and runs the service it starts until its check is done
     * (the scans are answered, then the check runs 10 s later); null when no service starts.
     */
    private TriggerStarterWorkerService fire(PendingIntent alarm) throws Exception {
        // Cancelled first so the fired alarm leaves the scheduled list, as a delivered one-shot
        // alarm would, and later lookups see only what the service sets.
        alarmManager.cancel(alarm);
        alarm.send();
        TestApp.idle();
        Intent started = shadowOf(app).getNextStartedService();
        // No started service means the receiver decided no check was needed.
        if (started == null) return null;
        TriggerStarterWorkerService service = Robolectric.buildService(TriggerStarterWorkerService.class, started)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        ShadowLooper worker = shadowOf(service.workerHandler.getLooper());
        // Worker looper first, then the main looper, then 10 seconds on the worker clock; each
        // step runs what the earlier ones posted.
        worker.idle();
        TestApp.idle();
        worker.idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void appStartSchedulesTodayAndTheNextSevenDays3HoursEarly() {
        for (int k = 1; k <= 7; k++) {
            // Each weekday key gets distinct times, k = 1 giving start "7:01" and end "13:30" and
            // k = 7 giving "13:07" and "19:30", so an alarm's time shows which day's plan it used.
            PreferenceUtils.putString(app, "start" + k, (6 + k) + ":0" + k);
            PreferenceUtils.putString(app, "end" + k, (12 + k) + ":30");
        }
        TestApp.startMain(R.id.navigation_today);
        // Eight days, today plus seven, times a start and an end alarm.
        assertEquals(16, alarms().size());
        for (int offset = 0; offset <= 7; offset++) {
            int k = key(day(offset));
            Intent start = shadowOf(alarm(code(1000, offset)).operation).getSavedIntent();
            assertEquals("work_start", start.getStringExtra("alarm_type"));
            assertEquals(at(offset, 6 + k, k), when(code(1000, offset)));
            // The start alarm also carries its planned moment in start_time, compared at whole
            // seconds.
            assertEquals(at(offset, 6 + k, k), start.getLongExtra("start_time", 0) / 1000 * 1000);
            Intent end = shadowOf(alarm(code(2000, offset)).operation).getSavedIntent();
            assertEquals("work_end", end.getStringExtra("alarm_type"));
            assertEquals(at(offset, 12 + k, 30), when(code(2000, offset)));
        }
    }

    @Test
    public void aDayKeepsOneAlarmPairWhenScheduledAgainNextDayAndAnEarlyStartLeavesTheEndOnItsDay() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // GMT-10:00 and GMT+14:00 are 24 hours apart, so the same instant falls on the next
            // calendar day and the second pass covers a window shifted by one day.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-10:00"));
            new AlarmScheduler().scheduleNextBaseAlarms(app);
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));   // the same moment, one day later
            new AlarmScheduler().scheduleNextBaseAlarms(app);
            // Still 16 after the second pass: the shifted window leaves no surplus pair.
            assertEquals(16, alarms().size());
        } finally {
            TimeZone.setDefault(zone);
        }
        // Today's start 1:00 less 3 hours falls at 22:00 the day before; the end at 9:00 must
        // still be found at 06:00:10 today under today's code.
        PreferenceUtils.putString(app, "start" + key(day(0)), "1:00");
        PreferenceUtils.putString(app, "end" + key(day(0)), "9:00");
        new AlarmScheduler().scheduleTodayBaseAlarm(app, false);
        assertEquals(at(0, 9, 0), when(code(2000, 0)));
    }

    @Test
    public void settingsChangeReschedulesTheAlarms() {
        Fragment more = TestApp.startMain(R.id.navigation_more).getSupportFragmentManager().findFragmentByTag("f3");
        TabLayout tabs = more.getView().findViewById(R.id.more_tabLayout);
        tabs.selectTab(tabs.getTabAt(2));
        TestApp.idle();
        // The default start of 08:30 puts today's start alarm at 05:30:10.
        assertEquals(at(0, 8, 30), when(code(1000, 0)));
        PreferenceUtils.putString(app, "start" + key(day(0)), "10:15");
        TestApp.idle();
        // After the preference change and an idle, the same code fires at 07:15:10, so a changed
        // setting reschedules without another explicit call.
        assertEquals(at(0, 10, 15), when(code(1000, 0)));
    }

    /** "id perform" of the queued WorkManagerTrigger run (Room is read off the main thread). */
    private static String queued(WorkManagerImpl workManager) {
        return CompletableFuture.supplyAsync(() -> {
            for (String id : workManager.getWorkDatabase().workSpecDao().getUnfinishedWorkWithName("ST-WorkManagerSetter")) {
                WorkSpec spec = workManager.getWorkDatabase().workSpecDao().getWorkSpec(id);
                if (spec != null && spec.state == WorkInfo.State.ENQUEUED) return id + " " + spec.input.getString("perform");
            }
            // No enqueued run gives "", which the callers' endsWith checks treat as not yet
            // queued.
            return "";
        }).join();
    }

    @Test
    public void workerReschedulesTheAlarmsAndAlternatesItsRuns() throws Exception {
        // WorkManager with no schedulers: it queues work but runs none by itself; the test runs it.
        Configuration config = ((Configuration.Provider) app).getWorkManagerConfiguration();
        WorkManagerTaskExecutor executor = new WorkManagerTaskExecutor(config.getTaskExecutor());
        WorkDatabase database = WorkDatabase.create(app, config.getTaskExecutor(), true);
        WorkManagerImpl workManager = new WorkManagerImpl(app, config, executor, database,
                Collections.emptyList(), new Processor(app, config, executor, database, Collections.emptyList()));
        // setDelegate makes WorkManager.getInstance return this instance, so the app's own
        // scheduling code queues onto it.
        WorkManagerImpl.setDelegate(workManager);
        try {
            TestApp.startMain(R.id.navigation_today);
            // After app start the queued run asks for "wifi_connected".
            TestApp.waitFor(() -> queued(workManager).endsWith(" wifi_connected"));
            for (String next : new String[]{"wifi_disconnected", "wifi_connected"}) {
                // All trigger alarms are cancelled so that a count of 16 afterwards shows the
                // worker set them again.
                for (ScheduledAlarm a : alarms()) alarmManager.cancel(a.operation);
                // The queued run, as WorkManager would start it.
                Data input = new Data.Builder().putString("perform", queued(workManager).split(" ")[1]).build();
                new WorkManagerTrigger(app, new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                        new WorkerParameters.RuntimeExtras(), 0, null, null, null, null, null)).doWork();
                // Each run reschedules all 16 alarms and queues the opposite perform value:
                // connected, then disconnected, then connected again.
                TestApp.waitFor(() -> alarms().size() == 16 && queued(workManager).endsWith(" " + next));
            }
        } finally {
            WorkManagerImpl.setDelegate(null);
        }
    }

    @Test
    public void alarmWithBothTriggersOffStartsNothing() throws Exception {
        new AlarmScheduler().scheduleTodayBaseAlarm(app, false);
        // Neither trigger_wifi nor trigger_gps is set, so the receiver starts no service and fire
        // returns null.
        assertNull(fire(alarm(code(1000, 0)).operation));
    }

    @Test
    public void workStartWifiMatchRecordsTheStart() throws Exception {
        PreferenceUtils.putBoolean(app, "trigger_wifi", true);
        addTrigger("1", "Office", null);
        scan("Office");
        new AlarmScheduler().scheduleTodayBaseAlarm(app, false);
        String before = PreferenceUtils.getCurrentHourMinute();
        fire(alarm(code(1000, 0)).operation);
        assertNow(before, today().workStart);
        // Trigger id "1" is recorded for the Wi-Fi match, and no follow-up alarm 9000 is left
        // because the start was found at once.
        assertEquals("1", today().workStartTrigger);
        assertNull(alarm(9000));
    }

    @Test
    public void workStartGpsCountsWithin50Metres() throws Exception {
        PreferenceUtils.putBoolean(app, "trigger_gps", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        addTrigger("2", "47.0", "8.0");
        locate(47.0005, 8.0);   // 55.6 m away
        new AlarmScheduler().scheduleTodayBaseAlarm(app, false);
        fire(alarm(code(1000, 0)).operation);
        // Outside 50 m the start stays "-" and a retry is set.
        assertEquals("-", today().workStart);
        ScheduledAlarm next = alarm(9000);
        // The retry is an elapsed-realtime alarm exactly 5 minutes ahead.
        assertEquals(SystemClock.elapsedRealtime() + 5 * 60000, next.triggerAtTime);
        locate(47.0004, 8.0);   // 44.5 m away
        fire(next.operation);
        // Within 50 m on the retry, the start is recorded with GPS trigger id "2".
        assertEquals("2", today().workStartTrigger);
    }

    @Test
    public void workEndTakesThreeChecksOutOfTheAreasAndSavesTheFirstTime() throws Exception {
        PreferenceUtils.putBoolean(app, "trigger_wifi", true);
        addTrigger("1", "Office", null);
        scan("Cafe");
        String before = PreferenceUtils.getCurrentHourMinute();
        PreferenceUtils.putString(app, "end" + key(day(0)), before);
        new AlarmScheduler().scheduleTodayBaseAlarm(app, false);
        PendingIntent next = alarm(code(2000, 0)).operation;
        // Scanning only "Cafe" while the trigger is "Office" counts as outside; the first two
        // checks record nothing and leave alarm 9001 carrying success_count 1, then 2.
        for (int check = 1; check <= 2; check++) {
            fire(next);
            assertEquals("-", today().workEnd);
            next = alarm(9001).operation;
            assertEquals(check, shadowOf(next).getSavedIntent().getIntExtra("success_count", 0));
        }
        // The follow-up carries the minute of the first out-of-area check, and the third check
        // saves that instead of its own time.
        String first = shadowOf(next).getSavedIntent().getStringExtra("first_hour_minute");
        assertNow(before, first);
        fire(next);
        assertEquals(first, today().workEnd);
        assertEquals("1", today().workEndTrigger);
        // Once the end is saved, no further follow-up remains.
        assertNull(alarm(9001));
    }

    @Test
    public void checksRepeatFor9HoursAndAnUnknownTypeRecordsNothing() throws Exception {
        PreferenceUtils.putBoolean(app, "trigger_wifi", true);
        addTrigger("1", "Office", null);
        scan("Office");
        AlarmScheduler scheduler = new AlarmScheduler();
        long nineHoursAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(9);
        // A start_time 9 hours and 1 minute ago is past the checking window, so no follow-up is
        // set.
        fire(scheduler.createPendingIntent(app, 1, "lunch", nineHoursAgo - 60000));
        assertNull(alarm(9001));
        // At 8 hours 59 minutes ago it is still inside, so a follow-up appears even for the
        // unknown type "lunch", while neither start nor end is written.
        fire(scheduler.createPendingIntent(app, 2, "lunch", nineHoursAgo + 60000));
        assertNotNull(alarm(9001));
        assertEquals("-", today().workStart);
        assertEquals("-", today().workEnd);
    }
}
