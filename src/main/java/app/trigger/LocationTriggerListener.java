/*
 * Turns a location fix into the gps result on a shared Shift. It loads the triggers of type "2",
 * takes the first one's value1 and value2 as latitude and longitude, and measures the distance to
 * the fix. gpsResult becomes 1 within 50 metres and 2 beyond; with no such trigger it is left
 * unchanged.
 */
package app.trigger;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.shift.store.Trigger;
import app.ui.dialogs.LocationHelper;

import java.util.ArrayList;

/**
 * Listens for location changes and checks if the user is in a location trigger.
 */
public final class LocationTriggerListener implements LocationHelper.LocationCallback {
  public final Context context;
  public final Shift status;

  @Override
  public final void onLocationResult(Location location) {
    Context context = this.context;
    Shift status = this.status;
    double currentLat = location.getLatitude();
    double currentLon = location.getLongitude();
    // Only the first stored trigger is compared, and any others are ignored.
    ArrayList<Trigger> triggersOfType = new ShiftDatabaseHelper(context).getTriggers("2");
    Trigger trigger = null;
    if (triggersOfType.size() > 0) {
      trigger = triggersOfType.get(0);
    }
    if (trigger != null) {
      float[] distance = new float[1];
      // value1 and value2 must parse as doubles or parseDouble throws; the distance in metres is
      // written into distance[0].
      Location.distanceBetween(Double.parseDouble(trigger.value1), Double.parseDouble(trigger.value2), currentLat, currentLon, distance);
      Log.d("HYST", "currentTrigger.getT1() " + trigger.value1 + "     currentTrigger.getT2() " + trigger.value2
          + "  >> currentLat " + currentLat + "    currentLon " + currentLon);
      Log.d("HYST", "distance[0] " + distance[0]);
      // Within 50 meters counts as being in the location.
      int gpsResult = distance[0] <= 50 ? 1 : 2;
      if (distance[0] <= 50) {
        Log.d("HYST", "TriggerGps in location");
      } else {
        Log.d("HYST", "TriggerGps not in location");
      }
      // gpsResult carries the gps result for TriggerResultChecker: 1 inside the 50 m radius, 2
      // outside.
      status.gpsResult = gpsResult;
    }
  }

  public LocationTriggerListener(Context context, Shift shift) {
    this.context = context;
    this.status = shift;
  }
}
