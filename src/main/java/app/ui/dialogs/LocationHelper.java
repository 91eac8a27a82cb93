/*
 * Wraps the fused location client for a single fix. A caller makes a helper per lookup, as
 * AppUtils does for the country. requestLocation asks for availability, and
 * LocationAvailabilityListener, given this helper and the callback, picks between the last known
 * location and requestLocationUpdate. Each request reaches the callback at most once.
 */
package app.ui.dialogs;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Fetches the device location once through the fused location client and hands it to a callback:
 * the last known location when the client reports one available (LocationAvailabilityListener),
 * otherwise a single fresh update.
 */
public class LocationHelper {

    /**
     * Receives the one location fetched; the last known location can be null.
     */
    public interface LocationCallback {
        void onLocationResult(Location location);
    }

    public final Context context;
    /**
     * Obtained once per helper from its context.
     */
    public final FusedLocationProviderClient locationClient;

    public LocationHelper(Context context) {
        this.context = context;
        this.locationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * With startNow the location is requested at once for the callback.
     */
    public LocationHelper(Context context, boolean startNow, LocationCallback callback) {
        // Without startNow, the caller has to call requestLocation itself.
        this(context);
        if (startNow) {
            requestLocation(callback);
        }
    }

    /**
     * Asks whether a location is available; LocationAvailabilityListener then reads the last
     * known one or requests an update.
     */
    public void requestLocation(LocationCallback callback) {
        // Only success is listened for; if availability cannot be read, the callback is not
        // called.
        locationClient.getLocationAvailability()
                .addOnSuccessListener(new LocationAvailabilityListener(this, callback));
    }

    /**
     * Requests one high-accuracy update on the main thread and passes it to the callback.
     */
    public void requestLocationUpdate(final LocationCallback callback) {
        // setNumUpdates(1) ends the request after one fix, and the 1000 ms interval sets how soon
        // that fix is wanted.
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000)
                .setNumUpdates(1);

        // Results arrive on the main looper, so the callback runs on the UI thread.
        locationClient.requestLocationUpdates(request,
                new com.google.android.gms.location.LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult result) {
                        // The callback removes itself before passing the result on, so the client
                        // keeps no reference to it after the fix.
                        locationClient.removeLocationUpdates(this);
                        Log.d("HYST", "onLocationResult " + result.getLastLocation());
                        // getLastLocation is the newest fix in the result.
                        callback.onLocationResult(result.getLastLocation());
                    }
                }, Looper.getMainLooper());
    }
}
