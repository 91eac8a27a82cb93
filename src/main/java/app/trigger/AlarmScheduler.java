/*
 * Computes a day's two base alarm times from the stored start and end times and registers exact
 * wake-up broadcasts for them to TriggerStarterBroadcastReceiver. scheduleAlarms moves the current
 * date by a day offset and maps it to a Monday-based key from 1 to 7. It reads the "startN" and
 * "endN" preferences and sets a work_start alarm 180 minutes before the start and a work_end alarm
 * 180 minutes before the end. scheduleNextBaseAlarms repeats this for each of the next seven days.
 * scheduleTodayBaseAlarm schedules today only when the shared trigger_running flag is clear or
 * more than five minutes stale.
 */
package app.trigger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.ui.dialogs.AppUtils;
import app.util.PreferenceUtils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import net.welvivan.shifttracking.alarm.TriggerStarterBroadcastReceiver;

/**
 * Schedules the work start and work end base alarms for a day.
 */
public class AlarmScheduler {
  /**
   * Builds the broadcast for a base alarm with an empty first_hour_minute and a success count of
   * zero.
   */
  public final PendingIntent createPendingIntent(Context context, int requestCode, String action, long startTime) {
    Intent intent = this.createAlarmIntent(context, action, "", 0, startTime);
    return PendingIntent.getBroadcast(context, requestCode, intent, AppUtils.PENDING_INTENT_FLAGS);
  }

  /**
   * TriggersCheckedCallback copies these same four extras onto its follow-up alarm intent.
   */
  public Intent createAlarmIntent(Context context, String subaction, String token, int count, long startTime) {
    Intent intent = new Intent(context, TriggerStarterBroadcastReceiver.class);
    intent.putExtra("alarm_type", subaction);
    intent.putExtra("first_hour_minute", token);
    intent.putExtra("success_count", count);
    intent.putExtra("start_time", startTime);
    return intent;
  }

  public final void scheduleAlarms(Context context, int dayOfWeekOffset, boolean checkNow) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager == null) {
      Log.d("HYST", "alarmManager is null!!!");
      return;
    }

    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());

    if (dayOfWeekOffset != 0) {
      // Calendar.add carries into the next month or year, so offset 7 gives the same weekday one
      // week later.
      calendar.add(Calendar.DAY_OF_WEEK, dayOfWeekOffset);
    }

    int day = calendar.get(Calendar.DAY_OF_WEEK);
    int todayKey;

    // Day keys run from 1 (Monday) to 7 (Sunday).
    switch (day) {
      case Calendar.MONDAY:
        todayKey = 1;
        break;
      case Calendar.TUESDAY:
        todayKey = 2;
        break;
      case Calendar.WEDNESDAY:
        todayKey = 3;
        break;
      case Calendar.THURSDAY:
        todayKey = 4;
        break;
      case Calendar.FRIDAY:
        todayKey = 5;
        break;
      case Calendar.SATURDAY:
        todayKey = 6;
        break;
      case Calendar.SUNDAY:
        todayKey = 7;
        break;
      default:
        todayKey = 1;
    }

    // The day of month differs across any seven consecutive days, so offsets 1 to 7 get distinct
    // request codes.
    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

    // Example: offset 3 landing on the 12th gives request codes 1012 for start and 2012 for end.
    int startAlarmRequestCode = 1000 + dayOfMonth;
    int endAlarmRequestCode = 2000 + dayOfMonth;

    // With checkNow, the stored start is ignored and the start alarm goes to 00:00 of the day; for
    // today that time has passed, and AlarmManager fires past alarms straight away.
    String strStart = checkNow ? "00:00" : PreferenceUtils.getString(context, "start" + todayKey);
    String[] startHhMm = strStart.split(":");
    String strEnd = PreferenceUtils.getString(context, "end" + todayKey);
    String[] endHhMm = strEnd.split(":");

    int startHour = 8;
    int startMinute = 30;
    // A value without a colon keeps the default 08:30, and both parts must be numeric or parseInt
    // throws.
    if (startHhMm.length > 1) {
      startHour = Integer.parseInt(startHhMm[0]);
      startMinute = Integer.parseInt(startHhMm[1]);
    }

    int endHour = 17;
    int endMinute = 0;
    // The same rule applies here, with a default of 17:00.
    if (endHhMm.length > 1) {
      endHour = Integer.parseInt(endHhMm[0]);
      endMinute = Integer.parseInt(endHhMm[1]);
    }

    // Set start alarm.
    calendar.set(Calendar.HOUR_OF_DAY, startHour);
    calendar.set(Calendar.MINUTE, startMinute);
    calendar.set(Calendar.SECOND, 10);
    // Example: a start of 08:30 gives 05:30:10; a start before 03:00 moves to the previous day.
    if (!checkNow) calendar.add(Calendar.MINUTE, -180);

    // The alarm time itself is sent as start_time, and TriggersCheckedCallback measures its
    // 540-minute limit from it.
    PendingIntent startAlarmPendingIntent = createPendingIntent(context, startAlarmRequestCode, "work_start", calendar.getTimeInMillis());

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // setExactAndAllowWhileIdle lets the alarm fire during Doze on Android M and later; older
      // versions use setExact.
      alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), startAlarmPendingIntent);
    } else {
      alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), startAlarmPendingIntent);
    }

    Log.d("HYST", "scheduled start Base Alarm: " + calendar.getTime() + " " + startAlarmRequestCode);

    // Set end alarm.
    if (!checkNow) calendar.add(Calendar.MINUTE, 180);
    // Adding the 180 minutes back first undoes any day change caused by the start shift; an end of
    // 17:00 then becomes 14:00:10.
    calendar.set(Calendar.HOUR_OF_DAY, endHour);
    // The end alarm reuses the same calendar, moved back to the day of the configured start.
    calendar.set(Calendar.MINUTE, endMinute);
    calendar.set(Calendar.SECOND, 10);
    // Unlike the start shift, this shift applies even with checkNow.
    calendar.add(Calendar.MINUTE, -180);

    PendingIntent endAlarmPendingIntent = createPendingIntent(context, endAlarmRequestCode, "work_end", calendar.getTimeInMillis());

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), endAlarmPendingIntent);
    } else {
      alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), endAlarmPendingIntent);
    }

    Log.d("HYST", "scheduled end Base Alarm: " + calendar.getTime() + " " + endAlarmRequestCode);
  }

  public void scheduleNextBaseAlarms(Context context) {
    Log.d("HYST", "schedule Next Base Alarms");

    for (int i = 1; i <= 7; i++) {
      // Offsets begin at 1, so today's alarms are not set here.
      scheduleAlarms(context, i, false);
    }
  }

  public void scheduleTodayBaseAlarm(Context context, boolean checkNow) {
    Log.d("HYST", "schedule Today Base Alarm ====> ");
    // Check if triggers are already running
    boolean isTriggerRunning = context.getSharedPreferences("st_private_variables", Context.MODE_PRIVATE)
        .getBoolean("trigger_running", false);

    // Verify if the last run is recent and not expired
    long lastTriggerRunTime = context.getSharedPreferences("st_private_variables", Context.MODE_PRIVATE)
        .getLong("trigger_last_run", 0);

    // Without a recorded last run, the stored flag is used as it is.
    if(lastTriggerRunTime > 0) {
      Calendar time = Calendar.getInstance();
      time.setTimeInMillis(lastTriggerRunTime);
      Log.d("HYST", "Trigger last run: " + time.getTime());

      // Calculate minute difference between now and the last trigger run
      long minDifference = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - lastTriggerRunTime);

      // If difference is over 5 minutes, ignore the 'isTriggerRunning' status
      if(minDifference > 5) {
        // toMinutes truncates, so a run 5 min 59 s ago gives 5 and still counts as running.
        Log.d("HYST", "Trigger last run minute difference: " + minDifference + ", so trigger not running.");
        isTriggerRunning = false;
      }
    }
    else {
      Log.d("HYST", "Trigger last run: none");
    }

    if(!isTriggerRunning) {
      Log.d("HYST", "scheduled Today Base Alarm");
      // Offset 0 selects today, and checkNow is passed on.
      scheduleAlarms(context, 0, checkNow);
    }
    else {
      Log.d("HYST", "not scheduled Today Base Alarm - not scheduling, its running now");
    }
  }
}
