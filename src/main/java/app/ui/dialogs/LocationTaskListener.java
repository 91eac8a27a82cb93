/*
 * Passes the location produced by a last-location task on to the location callback.
 */
package app.ui.dialogs;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class LocationTaskListener implements OnCompleteListener<Location> {
    public final LocationHelper.LocationCallback listener;

    public LocationTaskListener(LocationHelper.LocationCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onComplete(Task<Location> task) {
        LocationHelper.LocationCallback it = listener;

        Log.d("HYST", "onComplete: Task<Location> ");

        // The last known location can be null when the device has none cached, and it is passed on
        // unchanged.
        it.onLocationResult((Location) task.getResult());
    }
}
