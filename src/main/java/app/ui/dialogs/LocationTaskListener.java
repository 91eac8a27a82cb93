package app.ui.dialogs;

import android.location.Location;
import android.util.Log;

/**
 * Passes the completed task's result, cast to Location, on to the callback.
 */
public final class LocationTaskListener implements d.c.b.b.m.c_2 {
    public final LocationHelper.LocationCallback listener;

    public LocationTaskListener(LocationHelper.LocationCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void a(d.c.b.b.m.g_2 task) {
        LocationHelper.LocationCallback it = listener;

        Log.d("HYST", "onComplete: Task<Location> ");

        it.onLocationResult((Location) task.i());
    }
}
