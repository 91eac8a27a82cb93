package net.welvivan.shifttracking.alarm;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.trigger.AlarmScheduler;

import java.util.HashMap;

/**
 * Reschedules the base alarms on every run, then acts on the optional "perform" input.
 */
public class WorkManagerTrigger extends Worker {

    public Context context;

    public WorkManagerTrigger(@NonNull Context context, @NonNull WorkerParameters contex) {
        super(context,contex);
        this.context = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Log.d("HYST","WorkManagerTrigger doWork");
        AlarmScheduler alarmScheduler = new AlarmScheduler();
        alarmScheduler.scheduleTodayBaseAlarm(context,false);
        alarmScheduler.scheduleNextBaseAlarms(context);

        // "wifi_connected" queues a follow-up run with "wifi_disconnected". Any other value, or
        // none, only reschedules.
        String perform = getInputData().getString("perform");
        if((perform!=null) && ("wifi_disconnected".equals(perform))){
            scheduleWifiConnected(context);
        }else if((perform!=null) && ("wifi_connected".equals(perform))){
            scheduleWifiDisconnected(context);
        }
        return ListenableWorker.Result.success();
    }

    /**
     * Builds a request for this worker with perform set to "wifi_disconnected" and hands it over
     * under the name "ST-WorkManagerSetter" with ExistingWorkPolicy.REPLACE.
     */
    private static void scheduleWifiDisconnected(Context context) {
        Log.d("HYST", "scheduleWifiDisconnected");
        HashMap<String, Object> map = new HashMap<>();
        map.put("perform", "wifi_disconnected");
        enqueue(context, map, NetworkType.METERED);
    }

    /**
     * The counterpart of scheduleWifiDisconnected: the same request with perform set to
     * "wifi_connected", run once an unmetered network is connected. The app's start queues it.
     */
    public static void scheduleWifiConnected(Context context) {
        Log.d("HYST", "scheduleWifiConnected");
        HashMap<String, Object> map = new HashMap<>();
        map.put("perform", "wifi_connected");
        enqueue(context, map, NetworkType.UNMETERED);
    }

    /** Queues this worker with the given input under the network condition, replacing the queued run. */
    private static void enqueue(Context context, HashMap<String, Object> map, NetworkType networkType) {
        OneTimeWorkRequest.Builder request = new OneTimeWorkRequest.Builder(WorkManagerTrigger.class);
        Constraints.Builder constraints = new Constraints.Builder();
        constraints.setRequiredNetworkType(networkType);
        request.setConstraints(constraints.build());
        Data data = new Data.Builder().putAll(map).build();
        request.setInputData(data);
        OneTimeWorkRequest workRequest = request.build();
        WorkManager.getInstance(context).cancelUniqueWork("ST-WorkManagerSetter");
        WorkManager.getInstance(context).enqueueUniqueWork("ST-WorkManagerSetter", ExistingWorkPolicy.REPLACE, workRequest);
    }
}
