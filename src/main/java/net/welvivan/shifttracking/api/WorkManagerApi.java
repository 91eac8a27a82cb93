package net.welvivan.shifttracking.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.network.api.ApiResultLogger;

/**
 * Loads or creates the shift for the "day" input and passes it, with ApiResultLogger.instance, to
 * a.Z.
 */
public class WorkManagerApi extends Worker {

    public Context appContext;

    public WorkManagerApi(@NonNull Context appContext, @NonNull WorkerParameters context) {
        super(appContext,context);
        this.appContext = appContext;
    }

    @NonNull
    @Override
    public ListenableWorker.a doWork() {
        String day = getInputData().b("day");
        // A missing or empty day returns the same result as a completed run, with no database
        // access.
        if (day == null || "".equals(day)) {
            return new ListenableWorker.a.c_2();
        }
        ShiftDatabaseHelper db = new ShiftDatabaseHelper(appContext);
        Shift shift = db.getOrCreateShift(day);
        d.c.b.c.a.Z(appContext, shift, ApiResultLogger.instance);
        return new ListenableWorker.a.c_2();
    }
}
