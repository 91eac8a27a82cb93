// Stand-in for Google Play services maps' CircleOptions (the Play services app is missing here).
// Own code, written from the app's callers (CurrentLocationListener).
package com.google.android.gms.maps.model;

/** What a new circle looks like; each setter returns the options for chaining. */
public final class CircleOptions {
    private LatLng center;
    private double radius;
    private float strokeWidth = 10.0F;
    private int strokeColor = 0xFF000000;
    private int fillColor;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        if (center == null) {
            throw new NullPointerException("center must not be null.");
        }
        this.center = center;
        return this;
    }

    /** The radius in metres. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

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
