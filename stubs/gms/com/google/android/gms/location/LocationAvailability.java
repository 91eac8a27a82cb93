// Stand-in for Google Play services location's LocationAvailability (the Play services app is
// missing here). Own code, written from the app's callers (LocationAvailabilityListener).
package com.google.android.gms.location;

/** Whether a location can be had now. */
public final class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }

    @Override
    public String toString() {
        return "LocationAvailability[isLocationAvailable: " + available + "]";
    }
}
