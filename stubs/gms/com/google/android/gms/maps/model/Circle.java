// Stand-in for Google Play services maps' Circle (the Play services app is missing here).
// Own code, written from the app's callers (CurrentLocationListener): a circle kept by the
// GoogleMap stand-in.
package com.google.android.gms.maps.model;

/** A circle on the map. */
public final class Circle {
    /**
     * Fixed at creation: Play services' setters and remove are absent here.
     */
    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;

    public Circle(CircleOptions options) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeWidth = options.getStrokeWidth();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
    }

    public LatLng getCenter() {
        return center;
    }

    /** The radius in metres. */
    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
