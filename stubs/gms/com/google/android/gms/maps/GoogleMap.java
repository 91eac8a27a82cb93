// Stand-in for Google Play services maps' GoogleMap (the Play services app is missing here).
// Own code, written from the app's callers (MapFragment, CurrentLocationListener): the map draws
// nothing; it keeps the markers, circles, camera, my-location flag and listeners that the app sets,
// and a run can read them back (getMarkers and getCircles belong to this stand-in only).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A map that records what is put on it. */
public class GoogleMap {

    /** Told while the camera moves. */
    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    /** Told when the my-location button is tapped; true consumes the tap. */
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2.0F);
    private boolean myLocationEnabled;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    GoogleMap() {
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public final Circle addCircle(CircleOptions options) {
        if (options == null) {
            throw new NullPointerException("CircleOptions must not be null.");
        }
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    /** Moves the camera at once and tells the camera-move listener. */
    public final void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        // Stored without a permission check, unlike Play services, where enabling the my-location
        // layer without a location permission throws SecurityException.
        myLocationEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    /** The markers added, oldest first (stand-in only). */
    public final List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The circles added, oldest first (stand-in only). */
    public final List<Circle> getCircles() {
        return Collections.unmodifiableList(circles);
    }
}
