/*
 * Turns a location fix into map state on the held MapFragment. The fix becomes selectedLatLng, the
 * camera jumps there at zoom 17, and a draggable marker and a shaded 50 m circle are drawn at that
 * point. Both new map objects are stored back on the fragment. A null fix leaves the camera,
 * selectedLatLng, marker and circle untouched.
 */
package app.ui2;

import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import app.ui.dialogs.LocationHelper;

public final class CurrentLocationListener implements LocationHelper.LocationCallback {

    public CurrentLocationListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public final void onLocationResult(Location currentLocation) {
        MapFragment mapFragment = this.mapFragment;
        if (currentLocation != null) {
            LatLng latLng = new LatLng(currentLocation.getLatitude(),
                    currentLocation.getLongitude());
            // selectedLatLng is set before the marker and circle read it back, so all three end up
            // at the same point.
            mapFragment.selectedLatLng = latLng;

            // move the camera to the current position, zoom 17
            GoogleMap map = mapFragment.mapController;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 17.0F);
            map.moveCamera(cameraUpdate);

            // draggable marker at the current position
            GoogleMap markerMap = mapFragment.mapController;
            MarkerOptions markerOptions = new MarkerOptions();
            LatLng markerPosition = mapFragment.selectedLatLng;
            markerOptions.position(markerPosition);
            markerOptions.draggable(true);
            // Each fix adds a new marker and overwrites this field with it; an earlier marker is
            // not moved.
            mapFragment.marker = markerMap.addMarker(markerOptions);

            // 50 m circle around the current position
            GoogleMap circleMap = mapFragment.mapController;
            CircleOptions circleOptions = new CircleOptions();
            LatLng center = mapFragment.selectedLatLng;
            circleOptions.center(center);
            circleOptions.radius(50.0D);
            // The colour is ARGB: alpha 0x55 (85 of 255, about a third opaque) over pure green, so
            // the map shows through the filled circle.
            circleOptions.fillColor(0x5500FF00);
            circleOptions.strokeWidth(4.F);
            circleOptions.strokeColor(Color.GREEN);
            Circle circle = circleMap.addCircle(circleOptions);
            mapFragment.circle = circle;
        }
    }

    public final MapFragment mapFragment;

}
