// Stand-in for Google Play services maps' Marker (the Play services app is missing here).
// Own code, written from the app's callers (MapFragment, CurrentLocationListener): a marker kept by
// the GoogleMap stand-in, with its options and whether its info window is shown.
package com.google.android.gms.maps.model;

/** A marker on the map. */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final boolean draggable;
    private final boolean flat;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.draggable = options.isDraggable();
        this.flat = options.isFlat();
    }

    /**
     * Stays true once set: hideInfoWindow and remove, which Play services' Marker has, are absent
     * here.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isFlat() {
        return flat;
    }
}
