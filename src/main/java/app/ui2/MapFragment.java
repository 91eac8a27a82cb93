/*
 * Shows a full-screen map dialog with the saved location triggers drawn as markers. onViewCreated
 * keeps the root view, asks for missing permissions when fine location is not granted, loads the
 * triggers and registers for the map. onMapReady then adds the markers, wires the save and header
 * buttons, enables the my-location layer if permitted, and starts a LocationHelper reporting to
 * CurrentLocationListener. The save and header buttons are wired only once the map is ready.
 */
package app.ui2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import net.welvivan.shifttracking.R;

import app.shift.store.ShiftDatabaseHelper;
import app.shift.store.Trigger;
import app.ui.dialogs.LocationHelper;

public class MapFragment extends DialogFragment implements OnMapReadyCallback {

    /**
     * The context comes from the constructor and is used for permission checks, database access
     * and toasts, in place of the host context.
     */
    public final Context context;
    public View rootView;
    public GoogleMap mapController;

    public ShiftDatabaseHelper dbHelper;

    public final MapCallback saveCallback;

    /**
     * circle, marker and selectedLatLng start as null, and no code in this class assigns them.
     */
    public Circle circle = null;
    public Marker marker = null;

    public LatLng selectedLatLng = null;

    /**
     * Filled in onViewCreated before getMapAsync, so it is ready when onMapReady draws the
     * markers.
     */
    public ArrayList<Trigger> savedLocations = null;

    public MapFragment(Context context, MapCallback callback) {
        super();
        this.context = context;
        this.saveCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_FullscreenDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View rootView =  inflater.inflate(R.layout.fragment_opt_triggers_maps, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs once the map registered in onViewCreated is ready. rootView is already set by then, because it
        // assigns it before registering.
        mapController = googleMap;

        if(savedLocations != null && savedLocations.size() > 0) {

            for (Trigger location : savedLocations) {
                // A trigger without a name (value3 null or empty) gets the chosen-location label
                // plus the first 8 characters of each coordinate. For example, value1 "52.5200066"
                // shows as "52.52000", and a value of 8 characters or fewer is shown whole.
                String title = location.value3 == null || location.value3.isEmpty() ? requireContext().getString(R.string.gps_chosen_location) + " " + (location.value1.length() > 8 ? location.value1.substring(0,8) : location.value1) + " / " + (location.value2.length() > 8 ? location.value2.substring(0,8) : location.value2) : location.value3;
                // value1 and value2 must be decimal latitude and longitude strings. Anything else
                // makes parseDouble throw NumberFormatException.
                double lat = Double.parseDouble(location.value1);
                double lng = Double.parseDouble(location.value2);

                LatLng latLng = new LatLng(lat, lng);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.draggable(false);
                markerOptions.flat(true);
                markerOptions.title(title);

                // default marker icon with hue 210
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210.0F));

                Marker markerSaved = mapController.addMarker(markerOptions);
                // The map shows one info window at a time, so after the loop only the last
                // marker's window stays open.
                markerSaved.showInfoWindow();
            }
        }

        rootView.findViewById(R.id.save).setOnClickListener(new LocationNamePromptClickListener(this));
        rootView.findViewById(R.id.header_textview).setOnClickListener(new GpsHelpClickListener(this));

        // This call is made only when fine location is already granted. If the grant requested in
        // onViewCreated arrives after the map is ready, it is skipped.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mapController.setMyLocationEnabled(true);
        }

        // The camera move listener does nothing when the camera moves.
        GoogleMap.OnCameraMoveListener cameraListener = new GoogleMap.OnCameraMoveListener() { @Override public void onCameraMove() {} };
        mapController.setOnCameraMoveListener(cameraListener);

        GpsPermissionCallback permissionCallback = new GpsPermissionCallback(this);
        // Clicks on the map's my-location button are handled by GpsPermissionCallback.
        mapController.setOnMyLocationButtonClickListener(permissionCallback);

        Context appContext = context;
        CurrentLocationListener currentLocationCallback = new CurrentLocationListener(this);
        // The helper is created with a listener bound to this fragment and is not stored in a
        // field.
        new LocationHelper(appContext, true, currentLocationCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        rootView = view;

        dbHelper = new ShiftDatabaseHelper(context);

        view.findViewById(R.id.cancel).setOnClickListener(new RefreshClickListener2(this));

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(context, context.getResources().getString(R.string.gps_need_permission), Toast.LENGTH_LONG).show();

            // A fixed list that is checked one by one. Only the entries not yet granted are
            // requested.
            String[] PERMISSIONS = {
                    Manifest.permission.RECEIVE_BOOT_COMPLETED,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
            };

            Activity activity = getActivity();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                ArrayList<String> permissionsToRequest = new ArrayList<String>();
                for (String permission : PERMISSIONS) {

                    boolean thisPermissionGranted = false;

                    // The inner version check repeats the outer one, so within this block only the
                    // checkSelfPermission result decides.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                            (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, permission))) {
                        thisPermissionGranted = true;
                    }

                    // RECEIVE_BOOT_COMPLETED is never put in the request, even when it is reported
                    // as not granted.
                    if(!thisPermissionGranted && !permission.equals(Manifest.permission.RECEIVE_BOOT_COMPLETED)) {
                        permissionsToRequest.add(permission);
                    }
                }

                if(permissionsToRequest.size() > 0)
                    ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[0]), 1001);
            }
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Without the map child fragment, no triggers are loaded and onMapReady never runs, so
        // save and header stay without listeners.
        if(mapFragment != null) {

            ShiftDatabaseHelper database = new ShiftDatabaseHelper(context);
            // Fetches the triggers that getTriggers returns for "2" and keeps them for onMapReady.
            savedLocations = database.getTriggers("2");

            // register this fragment to be called once the map is ready
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public interface MapCallback {
    }
}
