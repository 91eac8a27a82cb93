// Stand-in for Google Play services maps' OnMapReadyCallback (the Play services app is missing
// here). Own code, written from the app's callers (MapFragment).
package com.google.android.gms.maps;

/** Told when the map of a SupportMapFragment can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
