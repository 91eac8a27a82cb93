package app.ui.dialogs;

import android.util.Log;

import com.google.android.gms.location.LocationAvailability;

import java.util.Objects;

/**
 * Chooses between reading the last known location and requesting a fresh update, depending on the
 * availability result.
 */
public final class LocationAvailabilityListener implements d.c.b.b.m.e_2 {
    public final LocationHelper helper;
    public final LocationHelper.LocationCallback listener;

    public LocationAvailabilityListener(LocationHelper helper, LocationHelper.LocationCallback listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public final void a(Object result) {
        LocationHelper locationHelper = helper;
        LocationHelper.LocationCallback callback = this.listener;
        LocationAvailability locationAvailability = (LocationAvailability) result;
        Log.d("HYST", "onSuccess: locationAvailability.isLocationAvailable " + locationAvailability.c());

        if (locationAvailability.c()) {

            // ask the location client for the last known location
            d.c.b.b.e.l.c_2 client = (d.c.b.b.h.f.l) locationHelper.locationClient;
            Objects.requireNonNull(client);
            d.c.b.b.e.l.l.o.a builder = new d.c.b.b.e.l.l.o.a<>();
            builder.a_4 = d.c.b.b.h.f.g_2.a;
            builder.d_4 = 2414;
            // The result reaches the same callback through LocationTaskListener.
            client.d(0, builder.a()).b(new LocationTaskListener(callback));

        } else {
            // When the availability check fails, a fresh update is requested for the same
            // callback.
            locationHelper.requestLocationUpdate(callback);
        }

    }
}
