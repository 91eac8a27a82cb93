// Stand-in for Google Play services location's LocationCallback (the Play services app is missing
// here). Own code, written from the app's callers (LocationHelper).
package com.google.android.gms.location;

/** Receives the locations of FusedLocationProviderClient.requestLocationUpdates. */
public abstract class LocationCallback {
    /**
     * Play services' onLocationAvailability is absent here.
     */
    public void onLocationResult(LocationResult result) {
    }
}
