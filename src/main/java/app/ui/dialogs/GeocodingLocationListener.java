/*
 * Receives a device location and looks up its country twice with Android's Geocoder: once with US
 * English names, once in the device locale. It stores both names on the shared AppUtils and then
 * calls onCountryDetected.
 */
package app.ui.dialogs;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class GeocodingLocationListener implements LocationHelper.LocationCallback {
    public final AppUtils state;
    public final Context context;

    public GeocodingLocationListener(AppUtils state, Context context) {
        this.state = state;
        this.context = context;
    }

    @Override
    public final void onLocationResult(Location location) {

        AppUtils appUtils = state;
        Context context = this.context;
        Log.d("HYST", "SmartLocation onLocationUpdated >> lat:" + location.getLatitude() + " long:" + location.getLongitude());

        // Locale.US makes getCountryName return the English name, which is kept in countryName.
        Geocoder geoCoder = new Geocoder(context, Locale.US);
        List matches = null;
        try {
            matches = (List) geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // Only the first of at most one result is used. A null or empty list leaves the earlier
            // value unchanged.
            Address address = matches != null && matches.size() > 0 ? (Address) matches.get(0) : null;
            if (address != null) {
                appUtils.countryName = address.getCountryName();
            }

        } catch (IOException e) {
            // A failed lookup leaves countryName as it was, and the second lookup still runs.
            e.printStackTrace();
        }

        // A Geocoder without a locale uses the device default, giving the name in the device
        // language for localCountryName.
        geoCoder = new Geocoder(context);
        matches = null;

        try {
            matches = (List) geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            Address bestMatch = matches != null && matches.size() > 0 ? (Address) matches.get(0) : null;
            if (bestMatch != null) {
                appUtils.localCountryName = bestMatch.getCountryName();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This is called even when both lookups failed or found nothing, so onCountryDetected may
        // see earlier or unset names.
        state.onCountryDetected(context);
    }
}
