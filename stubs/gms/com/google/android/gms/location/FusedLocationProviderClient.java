// Stand-in for Google Play services location's FusedLocationProviderClient (the Play services app
// is missing here). Own code, written from the app's callers (LocationHelper,
// LocationAvailabilityListener), on the real gms Tasks library: locations come from Android's
// LocationManager (under Robolectric its shadow supplies them).
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Fuses the enabled providers of the LocationManager. Without a location permission each call fails. */
public class FusedLocationProviderClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Available when an enabled provider holds a last known location. */
    public Task<LocationAvailability> getLocationAvailability() {
        if (!hasPermission()) {
            return Tasks.forException(noPermission());
        }
        return Tasks.forResult(new LocationAvailability(newestLastKnown() != null));
    }

    /** The newest last known location of the enabled providers, or null when there is none. */
    public Task<Location> getLastLocation() {
        if (!hasPermission()) {
            return Tasks.forException(noPermission());
        }
        return Tasks.forResult(newestLastKnown());
    }

    /**
     * Listens on every enabled provider (but the passive one) and passes each location to the
     * callback on the looper's thread, until removed or the request's number of updates is reached.
     */
    public Task<Void> requestLocationUpdates(final LocationRequest request, final LocationCallback callback,
                                             Looper looper) {
        if (!hasPermission()) {
            return Tasks.forException(noPermission());
        }
        removeLocationUpdates(callback);
        final LocationListener listener = new LocationListener() {
            private int delivered;

            @Override
            public void onLocationChanged(Location location) {
                synchronized (listeners) {
                    if (listeners.get(callback) != this) {
                        return;
                    }
                    delivered++;
                    if (delivered >= request.getNumUpdates()) {
                        listeners.remove(callback);
                        locationManager.removeUpdates(this);
                    }
                }
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        Looper target = looper != null ? looper : (Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        for (String provider : locationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // The request's priority is never read and the minimum distance is always 0,
                // unlike Play services, where the priority sets the accuracy and power the fused
                // provider aims for.
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0.0F, listener, target);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    private Location newestLastKnown() {
        Location newest = null;
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private boolean hasPermission() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static SecurityException noPermission() {
        return new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission.");
    }
}
