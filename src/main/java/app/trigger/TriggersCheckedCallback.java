/*
 * Runs when the trigger checks finish. It may schedule a follow-up broadcast five minutes later
 * that carries the current intent's extras, and it always stops the owning service's foreground
 * notice afterwards.
 */
package app.trigger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import app.ui.dialogs.AppUtils;

import java.util.concurrent.TimeUnit;

import net.welvivan.shifttracking.alarm.TriggerStarterBroadcastReceiver;
import net.welvivan.shifttracking.alarm.TriggerStarterWorkerService;

/**
 * Called when the trigger checks are finished. Schedules a repeating alarm if requested and stops the service.
 */
public final class TriggersCheckedCallback implements TriggerCallback {
  public final TriggerStarterWorkerService.WorkerHandler owner;

  public final void onTriggersChecked(boolean scheduleAlarm, Intent curIntent) {
    TriggerStarterWorkerService.WorkerHandler owner = this.owner;
    Log.d("HYST", "TriggersChecker finished. Stopping service...");
    if (scheduleAlarm) {
      Context applicationContext = owner.service.getApplicationContext();
      long currentTimeMillis = System.currentTimeMillis();
      // Example: a start_time of 05:30 stops follow-ups after 14:30; a missing start_time of 0
      // puts the limit long in the past, so nothing is scheduled.
      long startTime = curIntent.getLongExtra("start_time", 0L);
      // Stop repeating 9 hours after the first check.
      long workEnd = TimeUnit.MINUTES.toMillis(540L) + startTime;
      if (currentTimeMillis > workEnd) {
        Log.d("HYST", "not scheduling repeating alarm. check time passed. systemTime:" + currentTimeMillis + " - stopTime:" + workEnd);
      } else {
        // String.valueOf turns a missing extra into the text "null", which is not work_start and
        // so gets 9001.
        String alarmType = String.valueOf(curIntent.getStringExtra("alarm_type"));
        // Each alarm type uses one fixed request code, so every follow-up of a type shares the
        // same PendingIntent identity.
        int requestCode = 9000;
        if (!"work_start".equals(alarmType)) {
          requestCode = 9001;
        }
        // The time is measured on the elapsed-realtime clock to match ELAPSED_REALTIME_WAKEUP; 5 ×
        // 60000 ms is 300000 ms.
        long nextAlarmTime = SystemClock.elapsedRealtime() + (5 * 60000);
        Log.d("HYST", "schedule Repeating Alarm: " + nextAlarmTime + " (" + (nextAlarmTime - SystemClock.elapsedRealtime()) + ")   " + alarmType + " " + requestCode);
        String stringExtra = String.valueOf(curIntent.getStringExtra("alarm_type"));
        // A missing first_hour_minute is carried forward as the text "null".
        String firstHourMinute = String.valueOf(curIntent.getStringExtra("first_hour_minute"));
        int successCount = curIntent.getIntExtra("success_count", 0);
        long startTimeExtra = curIntent.getLongExtra("start_time", 0L);
        Intent intent = new Intent(applicationContext, TriggerStarterBroadcastReceiver.class);
        intent.putExtra("alarm_type", stringExtra);
        intent.putExtra("first_hour_minute", firstHourMinute);
        intent.putExtra("success_count", successCount);
        intent.putExtra("start_time", startTimeExtra);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(applicationContext, requestCode, intent, AppUtils.PENDING_INTENT_FLAGS);
        AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        int exactTime = AlarmManager.ELAPSED_REALTIME_WAKEUP;
        // A scheduling failure is only logged, and the service is still stopped below.
        try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(exactTime, nextAlarmTime, alarmIntent);
          } else {
            alarmManager.setExact(exactTime, nextAlarmTime, alarmIntent);
          }
        }
        catch (Exception exception) {
          Log.d("HYST", "failed to schedule RepeatingAlarm *****");
        }
      }
    }
    // Reached on every path, whether or not an alarm was scheduled.
    owner.service.stopForegroundNotice();
  }

  public TriggersCheckedCallback(TriggerStarterWorkerService.WorkerHandler workerHandler) {
    this.owner = workerHandler;
  }
}
