/*
 * Runs one trigger check per alarm as a foreground service. onStartCommand puts the service in the
 * foreground and passes the intent to a WorkerHandler on a new background thread. handleMessage
 * loads today's shift and skips start or end alarms already recorded. It then starts a Wi-Fi scan
 * and/or a location request for whichever triggers are on and permitted, and ten seconds later
 * runs TriggerResultChecker on the same thread. The same Shift instance goes to the Wi-Fi
 * listener, the location listener and the checker, and every early exit reports through a
 * TriggersCheckedCallback built around the handler.
 */
package net.welvivan.shifttracking.alarm;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.trigger.TriggersCheckedCallback;
import app.trigger.WifiResultListener;
import app.trigger.AlarmSchedulerHolder;
import app.trigger.WifiHolder;
import app.trigger.TriggerResultChecker;
import app.trigger.LocationTriggerListener;
import app.ui.dialogs.AppUtils;
import app.util.PreferenceUtils;
import app.ui.dialogs.LocationHelper;
import app.ui.dialogs.WifiScanner;
import app.shift.store.ShiftDatabaseHelper;
import app.shift.store.Shift;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;

public class TriggerStarterWorkerService extends Service {

    public static final int DEFAULT_ID = 0;

    public WorkerHandler workerHandler;


    /**
     * Creates the "ShiftTracking_Service_Checking" channel on O and later, only if it does not
     * exist yet, then promotes the service with notification id 5433223, which
     * stopForegroundNotice cancels. It is called from both onCreate and onStartCommand; a repeated
     * startForeground with the same id updates the same notification.
     */
    public final void startForegroundNotice() {
        Log.d("HYST", "starting ForegroundService");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager.getNotificationChannel("ShiftTracking_Service_Checking") == null) {
                NotificationChannel channel = new NotificationChannel("ShiftTracking_Service_Checking", "Auto Tracker Checking Notify",
                        NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(false);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                "ShiftTracking_Service_Checking");
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,DEFAULT_ID,
                notificationIntent, AppUtils.PENDING_INTENT_FLAGS);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentText(getResources().getString(R.string.checking_current_location));
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
        // ongoing notification flag
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setSmallIcon(R.drawable.logo_notify);
        notificationBuilder.setTicker(this.getResources().getString(R.string.checking_current_location));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("ShiftTracking_Service_Checking");
        }
        Notification serviceNotification = notificationBuilder.build();
        // From Android Q a foreground service has to declare the location type to use location;
        // older releases take no type argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(5433223, serviceNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(5433223, serviceNotification);
        }
    }

    public NotificationManager notificationManager;

    /**
     * Tears down in this order: cancels the notification, drops messages still queued on the
     * latest worker handler, leaves the foreground and stops the service.
     */
    public final void stopForegroundNotice() {
        Log.d("HYST", "stopping ForegroundService");
        if (notificationManager != null) {
            notificationManager.cancel(5433223);
        }
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
        }
        stopForeground(true);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("HYST", "TriggerStarterWorkerService onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("HYST", "TriggerStarterWorkerService created");
        startForegroundNotice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("HYST", "TriggerStarterWorkerService destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("HYST", "TriggerStarterWorkerService onStartCommand");
        startForegroundNotice();
        // With no intent there are no alarm extras to check, so the service stops at once.
        if (intent == null) {
            stopForegroundNotice();
            return Service.START_REDELIVER_INTENT;
        }
        // Each start gets its own HandlerThread and overwrites workerHandler, so
        // stopForegroundNotice reaches only the handler from the latest start.
        HandlerThread workerThread = new HandlerThread("Service_shift_tracking");
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());
        Message serviceMsg = workerHandler.obtainMessage();
        serviceMsg.arg1 = startId;
        serviceMsg.obj = intent;
        workerHandler.sendMessage(serviceMsg);
        // START_NOT_STICKY: if the process is killed during a check, the system does not recreate
        // the service for this start.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    public final class WorkerHandler extends Handler {
        public final TriggerStarterWorkerService service;

        public WorkerHandler(Looper looper) {
            super(looper);
            this.service = TriggerStarterWorkerService.this;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = TriggerStarterWorkerService.this.getApplicationContext();
            // Runs on the worker thread. Exits before the delayed check report through this
            // callback. They pass true when nothing can be checked (no alarm type, or neither
            // trigger available) and false when no check is needed (event already recorded, or
            // both triggers off).
            final TriggersCheckedCallback callback = new TriggersCheckedCallback(this);
            Intent intent = (Intent) msg.obj;
            String alarmType = intent.getStringExtra("alarm_type");
            String first_hour_minute = intent.getStringExtra("first_hour_minute");
            final AtomicInteger successCount = new AtomicInteger(intent.getIntExtra("success_count", 0));
            long start_time = intent.getLongExtra("start_time", 0);
            Log.d("HYST", "TriggersChecker startWork ====> " + alarmType +
                    "  successCount:" + successCount +
                    "  first_hour_minute:" + first_hour_minute +
                    "  start_time:" + start_time);

            // Only a missing extra is caught here; from TriggerStarterBroadcastReceiver a missing
            // type arrives as the text "null" and passes this test.
            if (alarmType == null) {
                Log.d("HYST", "alarmType can not be null!!!");
                callback.onTriggersChecked(true, intent);
                return;
            }
            ShiftDatabaseHelper db = new ShiftDatabaseHelper(context);
            // Today's shift, created when absent, is the record used both by the skip test below
            // and by the trigger listeners.
            Shift shift = db.getOrCreateShift(AppUtils.getInstance().getTodayKey());

            // "-" means the start or end has not been recorded yet. Any other value means the
            // event was set earlier today and the alarm has nothing to do. Other alarm types never
            // take this exit.
            if (("work_start".equals(alarmType) && !"-".equals(shift.workStartTrigger)) ||
                    ("work_end".equals(alarmType) && !"-".equals(shift.workEndTrigger))) {
                Log.d("HYST", alarmType + " setted before");
                callback.onTriggersChecked(false, intent);
                return;
            }

            final Context appContext = context;
            boolean trigger_wifi = PreferenceUtils.getBoolean(appContext, "trigger_wifi", false);
            boolean trigger_gps = PreferenceUtils.getBoolean(appContext, "trigger_gps", false);
            if (!trigger_wifi && !trigger_gps) {
                Log.d("HYST", "auto triggers not active");
                callback.onTriggersChecked(false, intent);
                return;
            }

            if (trigger_wifi) {
                // The holder is created lazily on first use and kept in a static field across
                // runs.
                if (WifiHolder.instance == null) {
                    WifiHolder.instance = new WifiHolder();
                }
                Objects.requireNonNull(WifiHolder.instance);
                Log.d("HYST", "TriggerWifi checkTrigger");
                WifiScanner scanner = new WifiScanner();
                scanner.listener = new WifiResultListener(appContext, shift);
                scanner.startScan(appContext);
            } else {
                // not active, so ignore
                shift.wifiResult = 9;
            }

            if (trigger_gps) {
                if (AlarmSchedulerHolder.instance == null) {
                    AlarmSchedulerHolder.instance = new AlarmSchedulerHolder();
                }
                Objects.requireNonNull(AlarmSchedulerHolder.instance);
                Log.d("HYST", "TriggerGps checkTrigger");

                boolean isGpsPermitted = true;
                // Before Marshmallow, permissions are granted at install, so only M and later need
                // the runtime check; without fine location the GPS trigger is marked unavailable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    isGpsPermitted = (appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED);
                }
                if (isGpsPermitted) {
                    new LocationHelper(appContext, true, new LocationTriggerListener(appContext, shift));
                    Log.d("HYST", "TriggerGps locationManager activated");
                } else {
                    shift.gpsResult = 9;
                }
            } else {
                shift.gpsResult = 9;
            }

            // 9 marks a trigger as unavailable
            if (shift.wifiResult == 9 && shift.gpsResult == 9) {
                Log.d("HYST", "both triggers are not available. Stopping");
                callback.onTriggersChecked(true, intent);
                return;
            }

            final AtomicInteger retries = new AtomicInteger();
            // handleMessage runs on the worker looper, so myLooper() is that looper and the check
            // stays on the same background thread; the main looper is only a fallback.
            final Handler startServiceHandler = new Handler(Looper.myLooper() != null ?
                    Looper.myLooper() : Looper.getMainLooper());

            // Waits 10000 ms (10 s) before TriggerResultChecker looks at the shared shift. It also
            // receives the handler it was posted on and a retries counter starting at 0.
            startServiceHandler.postDelayed(new TriggerResultChecker(db, alarmType,
                    callback, intent, shift, retries, startServiceHandler,
                    appContext, successCount, first_hour_minute), 10000);
        }
    }

}
