/*
 * Builds the shift sync for the staff API, posts it, and holds days that could not reach the
 * server for a later retry. syncShift reads the stored codes and fills a JSON body. It adds the
 * shared fields through completeRequest and hands a POST to the shared Volley queue. Both reply
 * paths meet in SyncResultListener: ApiResponseListener for a JSON reply, ApiErrorListener for a
 * failure. A null result means no server answer, and it calls queueDaySync. That method enqueues
 * background work that is unique per day, so repeated failures for one day leave a single pending
 * job.
 */
package app.network.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.shift.store.Shift;
import app.ui.dialogs.DatabaseHolder;
import app.util.PreferenceUtils;
import net.welvivan.shifttracking.api.WorkManagerApi;

/**
 * The staff API: its address, the fields every request carries, and the shift sync.
 */
public final class ApiClient {

    /** Setting that points the staff API at another server; empty means the real address. */
    public static final String API_URL_KEY = "api_url";
    public static final String DEFAULT_API_URL = "https://api.example/st/api/";

    private ApiClient() {
    }

    public static String getApiUrl(Context context) {
        String url = PreferenceUtils.getString(context, API_URL_KEY);
        // The stored address is trimmed, so a value made only of spaces falls back to
        // DEFAULT_API_URL, just as null or empty does.
        return url == null || url.trim().isEmpty() ? DEFAULT_API_URL : url.trim();
    }

    /**
     * Completes a request before it is sent: the app's language, version and platform.
     */
    public static void completeRequest(Context context, JSONObject request) {
        // Starts empty, so a missing package or a null versionName still sends an empty version
        // rather than leaving the field out.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("HYST", "no package info " + e.getMessage());
        }
        // A JSONException here is only printed; the request keeps the fields already put and the
        // caller still sends it.
        try {
            request.put("lg", Locale.getDefault().getLanguage());
            request.put("vr", version == null ? "" : version);
            request.put("os", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one day's shift to the staff API under the stored boss and staff codes. Without both
     * codes nothing is sent. A sync that cannot reach the server is queued as WorkManagerApi for
     * that day.
     */
    public static void syncShift(Context context, Shift shift, ApiResultListener listener) {
        String bossCode = PreferenceUtils.getString(context, "AP_AC");
        String staffCode = PreferenceUtils.getString(context, "AP_ST");
        // Both codes must be non-empty. When one is missing the method returns without calling
        // queueDaySync, so the day is not retried later either.
        if (bossCode == null || staffCode == null || "".equals(bossCode) || "".equals(staffCode)) {
            Log.d("HYST", "syncShift: not connected to a boss, nothing sent");
            return;
        }
        String day = shift.getDayKey();
        // An empty day key would give no server day and no unique work name, so the shift is
        // dropped with no request and no retry.
        if ("".equals(day)) {
            return;
        }
        JSONObject request = new JSONObject();
        // An exception midway is only printed, and the partly filled body is still completed and
        // sent below.
        try {
            request.put("pr", "sync_shift");
            request.put("ac", bossCode);
            request.put("st", staffCode);
            request.put("ky", "st");
            request.put("day", day);
            request.put("start", shift.workStart);
            request.put("start_trigger", shift.workStartTrigger);
            request.put("end", shift.workEnd);
            request.put("end_trigger", shift.workEndTrigger);
            // minutes
            request.put("worked", shift.workedMillis);
            // The flag goes out as 1 or 0, not as a JSON boolean.
            request.put("active", shift.active ? 1 : 0);
            request.put("notes", shift.notes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        completeRequest(context, request);
        Log.d("HYST", "syncShift " + day);
        // The application context is kept, so the callback that runs when Volley answers holds no
        // reference to the calling screen.
        SyncResultListener callback = new SyncResultListener(context.getApplicationContext(), day, listener);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, getApiUrl(context), request,
                new ApiResponseListener(callback), new ApiErrorListener(callback));
        // Sending happens on the queue held by DatabaseHolder; the result arrives later through
        // the two listeners.
        DatabaseHolder.getInstance(context).addToQueue(jsonRequest);
    }

    /**
     * Queues WorkManagerApi for the day; it runs once a network is connected. When a network is
     * connected already (the server itself was down), it waits 15 minutes first.
     */
    public static void queueDaySync(Context context, String day) {
        Log.d("HYST", "queueDaySync " + day);
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest.Builder request = new OneTimeWorkRequest.Builder(WorkManagerApi.class)
                .setConstraints(constraints)
                .setInputData(new Data.Builder().putString("day", day).build());
        // If a network is connected but the sync failed, the server itself did not answer, and the
        // delay keeps the retry from running at once. Offline, the CONNECTED constraint alone
        // holds the work back.
        if (isNetworkConnected(context)) {
            request.setInitialDelay(15, TimeUnit.MINUTES);
        }
        // KEEP with a per-day name means a day already waiting is neither queued twice nor pushed
        // back. For example, two failed syncs of one day leave one job with the first job's delay.
        WorkManager.getInstance(context).enqueueUniqueWork("ST-WorkManagerApi-" + day, ExistingWorkPolicy.KEEP, request.build());
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Queues the day again when the server could not be reached, then reports to the listener.
     */
    public static final class SyncResultListener implements ApiResultListener {
        public final Context context;
        public final String day;
        public final ApiResultListener listener;

        public SyncResultListener(Context context, String day, ApiResultListener listener) {
            this.context = context;
            this.day = day;
            this.listener = listener;
        }

        @Override
        public final void onResult(ApiResult result) {
            // Only null, the unreachable case, is queued again; a server answer with success false
            // is passed on without a retry.
            if (result == null) {
                queueDaySync(context, day);
            }
            // The listener is optional and sees the same result, null included.
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }
}
