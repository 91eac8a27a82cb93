package app.ui2;

import android.graphics.Color;
import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import app.ui.dialogs.LocationHelper;

/**
 * Centres the map on the device's location once it is known, at zoom 17, with a draggable marker
 * and a 50 m circle.
 */
public final class CurrentLocationListener implements LocationHelper.LocationCallback {

    public CurrentLocationListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public final void onLocationResult(Location currentLocation) {
        MapFragment mapFragment = this.mapFragment;
        // A null location leaves the map and selectedLatLng unchanged.
        if (currentLocation != null) {
            LatLng latLng = new LatLng(currentLocation.getLatitude(),
                    currentLocation.getLongitude());
            // selectedLatLng is set first because the marker and circle below read it back.
            mapFragment.selectedLatLng = latLng;

            // move the camera to the current position, zoom 17
            d.c.b.b.j.b_2 map = mapFragment.mapController;
            d.c.b.b.d.a.h(latLng, "latLng must not be null");
            d.c.b.b.j.a cameraUpdate;
            // A RemoteException while building the camera update is rethrown wrapped, so the
            // camera is not moved.
            try {
                d.c.b.b.j.g.a cameraUpdateFactory = d.c.b.b.d.a.j;
                d.c.b.b.d.a.h(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
                d.c.b.b.f.b_2 wrappedUpdate = cameraUpdateFactory.a4(latLng, 17.0F);
                cameraUpdate = new d.c.b.b.j.a(wrappedUpdate);
            } catch (RemoteException e) {
                throw new d.c.b.b.j.h.g_2(e);
            }
            map.b(cameraUpdate);

            // draggable marker at the current position
            d.c.b.b.j.b_2 markerMap = mapFragment.mapController;
            d.c.b.b.j.h.e_2 markerOptions = new d.c.b.b.j.h.e_2();
            LatLng markerPosition = mapFragment.selectedLatLng;
            if (markerPosition == null) {
                throw new IllegalArgumentException("latlng cannot be null - a position is required.");
            }
            markerOptions.f = markerPosition;
            markerOptions.l = true;
            mapFragment.marker = markerMap.a(markerOptions);

            // 50 m circle around the current position
            d.c.b.b.j.b_2 circleMap = mapFragment.mapController;
            d.c.b.b.j.h.c_2 circleOptions = new d.c.b.b.j.h.c_2();
            LatLng center = mapFragment.selectedLatLng;
            d.c.b.b.d.a.h(center, "center must not be null.");
            circleOptions.f = center;
            circleOptions.g = 50.0D;
            // The colour is ARGB with alpha 0x55, which is 85 of 255, about 33 % opaque green.
            circleOptions.j = 0x5500FF00;
            circleOptions.h = 4.F;
            circleOptions.i = Color.GREEN;
            d.c.b.b.j.h.b_2 circle;
            try {
                d.c.b.b.d.a.h(circleOptions, "CircleOptions must not be null.");
                d.c.b.b.h.g.j circleDelegate = circleMap.a_4.I1(circleOptions);
                circle = new d.c.b.b.j.h.b_2(circleDelegate);
            } catch (RemoteException e) {
                throw new d.c.b.b.j.h.g_2(e);
            }
            mapFragment.circle = circle;
        }
    }

    public final MapFragment mapFragment;

}
