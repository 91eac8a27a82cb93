package app.trigger;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.ui.dialogs.AppUtils;
import app.util.PreferenceUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Waits for the wi-fi and gps trigger results and records the work start or work end time.
 */
public class TriggerResultChecker implements Runnable {
  public final ShiftDatabaseHelper database;
  public final String alarmType;
  public final TriggerCallback callback;
  public final Intent intent;
  public final Shift status;
  public final AtomicInteger attempts;
  public final Handler handler;
  public final Context context;
  public final AtomicInteger successCount;
  public final String firstHourMinute;

  public TriggerResultChecker(
      ShiftDatabaseHelper database,
      String alarmType,
      TriggerCallback callback,
      Intent intent,
      Shift shiftStatus,
      AtomicInteger attempts,
      Handler handler,
      Context context,
      AtomicInteger successCount,
      String firstHourMinute)
  {
    this.database = database;
    this.alarmType = alarmType;
    this.callback = callback;
    this.intent = intent;
    this.status = shiftStatus;
    this.attempts = attempts;
    this.handler = handler;
    this.context = context;
    this.successCount = successCount;
    this.firstHourMinute = firstHourMinute;
  }

  /**
   * Runs on the handler and reposts itself until both results are in or the attempts run out, then
   * reports to the callback once.
   */
  @Override
  public void run() {
    Log.d("HYST", "--------------->  runnable2Check");
    Shift shiftFromDb = database.getOrCreateShift(AppUtils.getInstance().getTodayKey());
    boolean shouldScheduleNext = false;
    // A trigger already stored for this alarm type, meaning anything but "-", ends the check with
    // no record and no repeat. && binds tighter than ||.
    if ("work_start".equals(alarmType)
            && !"-".equals(shiftFromDb.workStartTrigger)
            || "work_end".equals(alarmType)
            && !"-".equals(shiftFromDb.workEndTrigger)) {
      Log.d("HYST", alarmType + " setted before in Runnable");
      ((TriggersCheckedCallback) callback).onTriggersChecked(false, intent);
      return;
    }
    int wifiResult = status.wifiResult;
    int gpsResult = status.gpsResult;
    Log.d("HYST", "getWifiResult " + alarmType + " " + wifiResult);
    Log.d("HYST", "getGpsResult " + alarmType + " " + gpsResult);
    // Wait for the wi-fi and gps results, at most 7 attempts 5 seconds apart.
    attempts.getAndIncrement();
    // A result below 1 means it has not been reported yet. With attempts starting at 0, the
    // seventh call goes ahead regardless, after at most 6 × 5 s = 30 s of waiting.
    if (attempts.get() < 7 && (wifiResult < 1 || gpsResult < 1)) {
      Log.d("HYST", "results not ready. waiting... " + attempts);
      this.handler.postDelayed(this, 5000);
      return;
    }
    if ("work_start".equals(alarmType)) {
      // At work start a single match is enough to record. With no match, a repeat is scheduled.
      if (wifiResult == 1 || gpsResult == 1) {
        if (wifiResult == 1) {
          status.workStartTrigger = "1";
        }
        // A gps match overrides the wi-fi match.
        if (gpsResult == 1) {
          status.workStartTrigger = "2";
        }
        // Save the results.
        PreferenceUtils.saveTriggerResult(
            context,
            status,
            alarmType,
            PreferenceUtils.getCurrentHourMinute());
        // Dont schedule anymore alarms
      } else {
        // leave this alarm as is and schedule next one.
        shouldScheduleNext = true;
      }
    } else if ("work_end".equals(alarmType)) {
      // Treat results of 9 as 2 for the comparison.
      if (wifiResult == 9) {
        // A result of 9 is handled the same as 2.
        wifiResult = 2;
      }
      if (gpsResult == 9) {
        gpsResult = 2;
      }
      // Out of location needs both results to be 2. A result still below 1 after the last attempt
      // leads only to a repeat.
      boolean outOfLocation = wifiResult == 2 && gpsResult == 2;
      if (wifiResult == 1 || gpsResult == 1) {
        // If we're still in location during work end alarm then reset success count and the first of the sequential anomalies.
        Log.d("HYST", "still in location resetting success_count and first_hour_minute");
        // Only the extras passed to the next alarm are reset here.
        intent.putExtra("success_count", 0);
        intent.putExtra("first_hour_minute", "");
      }
      if (outOfLocation) {
        // Increase success count. This means there are anomalies of not being in trigger areas
        successCount.addAndGet(1);
        // Three out-of-location checks end the work at firstHourMinute, the time of the first one.
        // Example: checks at 17:05, 17:10 and 17:15 save 17:05.
        intent.putExtra("success_count", successCount.get());
        // If 3 anomalies detected.
        if (successCount.get() >= 3) {
          // Mark work end as detected, save it and do not schedule anymore.
          status.workEndTrigger = "1";
          PreferenceUtils.saveTriggerResult(
              context,
              status,
              alarmType,
              firstHourMinute);
        } else {
          if (successCount.get() <= 1) {
            // Only the first anomaly stores the current time as first_hour_minute for later
            // checks.
            intent.putExtra("first_hour_minute", PreferenceUtils.getCurrentHourMinute());
            Log.d("HYST", "firstHourMinute: " + firstHourMinute);
          }
          // Inform about failure message
          Log.d("HYST", "not adding ShiftTime "
              + alarmType + "  successCount: " + successCount + "/" + 3);
          // but also schedule to see if it improves later.
          shouldScheduleNext = true;
        }
      } else {
        // schedule anomaly check anyway.
        shouldScheduleNext = true;
      }
    } else {
      // Any other alarm type only schedules a repeat and records nothing.
      shouldScheduleNext = true;
    }
    ((TriggersCheckedCallback) callback).onTriggersChecked(shouldScheduleNext, intent);
  }
}
