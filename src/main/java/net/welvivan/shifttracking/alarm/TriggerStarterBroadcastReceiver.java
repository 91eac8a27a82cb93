/*
 * Turns a scheduled alarm broadcast into a start of TriggerStarterWorkerService. onReceive does
 * nothing unless the "trigger_wifi" or "trigger_gps" preference is on. Otherwise it copies the
 * four alarm extras (alarm_type, first_hour_minute, success_count, start_time) onto an explicit
 * service intent, so the service sees the same values the alarm carried.
 */
package net.welvivan.shifttracking.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import app.util.PreferenceUtils;

import app.trigger.StartServiceRunnable;

public class TriggerStarterBroadcastReceiver extends BroadcastReceiver {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The worker reads these two preferences again and also stops when both are off; checking
        // here means the service is not started at all.
        boolean trigger_wifi = PreferenceUtils.getBoolean(context,"trigger_wifi",false);
        boolean trigger_gps = PreferenceUtils.getBoolean(context,"trigger_gps",false);
        if(!trigger_wifi && !trigger_gps){
            Log.d("HYST","TriggerStarterBroadcastReceiver onReceive => auto triggers not active!");
            return;
        }
        if(intent != null) {
            // String.valueOf turns a missing extra into the text "null", so from this path the
            // service always receives non-null alarm_type and first_hour_minute values.
            String alarmType = String.valueOf(intent.getStringExtra("alarm_type"));
            String first_hour_minute = String.valueOf(intent.getStringExtra("first_hour_minute"));
            int success_count = intent.getIntExtra("success_count", DEFAULT_FLAG);
            long start_time = intent.getLongExtra("start_time",0);
            Log.d("HYST", "TriggerStarterBroadcastReceiver onReceive ====> " + alarmType +
                    "  success_count:" + success_count +
                    "  first_hour_minute:" + first_hour_minute);

            Intent checkTriggerIntent = new Intent(context, TriggerStarterWorkerService.class);
            checkTriggerIntent.putExtra("alarm_type", alarmType);
            checkTriggerIntent.putExtra("first_hour_minute", first_hour_minute);
            checkTriggerIntent.putExtra("success_count", success_count);
            checkTriggerIntent.putExtra("start_time", start_time);

            // From Android O the start is handed to a StartServiceRunnable posted on the main
            // looper; older versions call startService directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Handler serviceHandler = new Handler(context.getMainLooper());
                serviceHandler.post(new StartServiceRunnable(context,  checkTriggerIntent));
            } else {
                context.startService(checkTriggerIntent);
            }
        }else{
            Log.d("HYST", "TriggerStarterBroadcastReceiver onReceive ====> intent null!!!!");
        }
    }
}
