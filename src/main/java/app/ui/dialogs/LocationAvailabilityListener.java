/*
 * Handles the result of a location-availability check. When a location is reported available, it
 * asks the fused client for the last known location and forwards it through a
 * LocationTaskListener. Otherwise it asks the LocationHelper for a fresh location update with the
 * same callback.
 */
package app.ui.dialogs;

import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Objects;

public final class LocationAvailabilityListener implements OnSuccessListener<Object> {
    public final LocationHelper helper;
    public final LocationHelper.LocationCallback listener;

    public LocationAvailabilityListener(LocationHelper helper, LocationHelper.LocationCallback listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object result) {
        LocationHelper locationHelper = helper;
        LocationHelper.LocationCallback callback = this.listener;
        // The result is cast to LocationAvailability, so this listener must be attached to a task
        // that yields one.
        LocationAvailability locationAvailability = (LocationAvailability) result;
        Log.d("HYST", "onSuccess: locationAvailability.isLocationAvailable " + locationAvailability.isLocationAvailable());

        if (locationAvailability.isLocationAvailable()) {

            // ask the location client for the last known location
            FusedLocationProviderClient client = locationHelper.locationClient;
            // This throws NullPointerException if the helper's location client was never set.
            Objects.requireNonNull(client);
            client.getLastLocation().addOnCompleteListener(new LocationTaskListener(callback));

        } else {
            locationHelper.requestLocationUpdate(callback);
        }

    }
}
