// Stand-in for Google Play services location's LocationServices (the Play services app is missing
// here). Own code, written from the app's callers (LocationHelper).
package com.google.android.gms.location;

import android.content.Context;

/** Entry point to the fused location client. */
public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
