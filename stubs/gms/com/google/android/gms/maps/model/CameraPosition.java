// Stand-in for Google Play services maps' CameraPosition (the Play services app is missing here).
// Own code: what GoogleMap.getCameraPosition gives back after the app's moveCamera.
package com.google.android.gms.maps.model;

/** Where the camera looks and how far it is zoomed. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        // A null target is kept, unlike Play services, which throws.
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
