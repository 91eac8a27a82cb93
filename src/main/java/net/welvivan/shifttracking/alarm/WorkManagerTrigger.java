package net.welvivan.shifttracking.alarm;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import c.a0.d_2;
import c.a0.f_2;
import c.a0.g_2;
import c.a0.n;
import c.a0.o;
import c.a0.v;
import c.a0.y.l;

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
    public ListenableWorker.a doWork() {
        Log.d("HYST","WorkManagerTrigger doWork");
        AlarmScheduler alarmScheduler = new AlarmScheduler();
        alarmScheduler.scheduleTodayBaseAlarm(context,false);
        alarmScheduler.scheduleNextBaseAlarms(context);

        // "wifi_connected" queues a follow-up run with "wifi_disconnected". Any other value, or
        // none, only reschedules.
        String perform = getInputData().b("perform");
        if((perform!=null) && ("wifi_disconnected".equals(perform))){
            d.c.b.c.a.f0(context);
        }else if((perform!=null) && ("wifi_connected".equals(perform))){
            scheduleWifiDisconnected(context);
        }
        return new ListenableWorker.a.c_2();
    }

    /**
     * Builds a request for this worker with perform set to "wifi_disconnected" and hands it over
     * under the name "ST-WorkManagerSetter" with g_2.REPLACE.
     */
    private static void scheduleWifiDisconnected(Context context) {
        Log.d("HYST", "scheduleWifiDisconnected");
        HashMap<String, String> map = new HashMap<>();
        map.put("perform", "wifi_disconnected");
        v.a request = new o.a(WorkManagerTrigger.class);
        d_2.a constraints = new d_2.a();
        constraints.a = n.METERED;
        request.b.j = new d_2(constraints);
        f_2 data = new f_2(map);
        f_2.c(data);
        request.b.e = data;
        o workRequest = (o) request.a();
        l.d(context).c("ST-WorkManagerSetter");
        l.d(context).b("ST-WorkManagerSetter", g_2.REPLACE, workRequest);
    }
}
