// Stand-in for Google Play services maps' BitmapDescriptor (the Play services app is missing here).
// Own code, written from the app's callers (MapFragment): nothing is drawn, so it only keeps the hue.
package com.google.android.gms.maps.model;

/** A marker image; here the hue of a default marker. */
public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
