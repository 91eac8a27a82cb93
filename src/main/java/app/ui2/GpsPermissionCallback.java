package app.ui2;

import com.google.android.gms.maps.GoogleMap;

/**
 * Only holds the map fragment given to its constructor.
 * A tap on the my-location button keeps the map's own behaviour.
 */
public final class GpsPermissionCallback implements GoogleMap.OnMyLocationButtonClickListener {
    public final MapFragment fragment;

    public GpsPermissionCallback(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }
}
