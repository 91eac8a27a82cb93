package net.welvivan.shifttracking.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.shift.store.LoggingResultListener;
import app.util.PreferenceUtils;

/**
 * Loads or creates the shift for the "day" input and passes it, with LoggingResultListener.INSTANCE,
 * to PreferenceUtils.syncShift. ApiClient.queueDaySync queues it for a day whose sync could not
 * reach the server.
 */
public class WorkManagerApi extends Worker {

    public Context appContext;

    public WorkManagerApi(@NonNull Context appContext, @NonNull WorkerParameters context) {
        super(appContext,context);
        this.appContext = appContext;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        String day = getInputData().getString("day");
        // A missing or empty day returns the same result as a completed run, with no database
        // access.
        if (day == null || "".equals(day)) {
            return ListenableWorker.Result.success();
        }
        ShiftDatabaseHelper db = new ShiftDatabaseHelper(appContext);
        Shift shift = db.getOrCreateShift(day);
        PreferenceUtils.syncShift(appContext, shift, LoggingResultListener.INSTANCE);
        return ListenableWorker.Result.success();
    }
}
