package app.ui2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import net.welvivan.shifttracking.R;

import app.shift.store.ShiftDatabaseHelper;
import app.shift.store.Trigger;
import app.ui.dialogs.LocationFetcher;
import c.l.b.l;

/**
 * Full-screen map dialog. It shows the locations stored as triggers fetched with "2", and its save
 * button leads to naming a location.
 */
public class MapFragment extends l implements d.c.b.b.j.d_2 {

    public final Context context;
    public View rootView;
    public d.c.b.b.j.b_2 mapController;

    public ShiftDatabaseHelper database;

    public final MapCallback callback;

    public d.c.b.b.j.h.b_2 overlay = null;
    public d.c.b.b.j.h.d_2 marker = null;

    public LatLng latLng = null;

    public ArrayList<Trigger> savedLocations = null;

    public MapFragment(Context context, MapCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void Q(Bundle savedInstanceState) {
        super.Q(savedInstanceState);
        // 1: dialog without title
        I0(1, R.style.AppTheme_FullscreenDialogTheme);
    }

    @Override
    public View T(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View rootView =  inflater.inflate(R.layout.fragment_opt_triggers_maps, container, false);

        return rootView;
    }

    @Override
    public void U() {
        super.U();
    }

    @Override
    public void c0() {
        super.c0();
    }

    @Override
    public void e(d.c.b.b.j.b_2 googleMap) {
        // Runs once the map registered in k0 is ready. rootView is already set by then, because k0
        // assigns it before registering.
        mapController = googleMap;

        if(savedLocations != null && savedLocations.size() > 0) {

            for (Trigger location : savedLocations) {
                // A location without a stored name gets a title built from the first 8 characters
                // of each coordinate string. For example, "41.01234567" shows as "41.01234".
                String title = location.value3 == null || location.value3.isEmpty() ? A().getString(R.string.gps_chosen_location) + " " + (location.value1.length() > 8 ? location.value1.substring(0,8) : location.value1) + " / " + (location.value2.length() > 8 ? location.value2.substring(0,8) : location.value2) : location.value3;
                // parseDouble throws on a non-numeric coordinate, which stops this whole callback
                // before the listeners below are set.
                double lat = Double.parseDouble(location.value1);
                double lng = Double.parseDouble(location.value2);

                LatLng latLng = new LatLng(lat, lng);
                d.c.b.b.j.h.e_2 markerOptions = new d.c.b.b.j.h.e_2();
                markerOptions.f = latLng;
                markerOptions.l = false;
                markerOptions.n = true;
                markerOptions.g = title;

                // default marker icon with hue 210
                d.c.b.b.j.h.a icon;
                try {
                    d.c.b.b.h.g.g_2 iconFactory = d.c.b.b.d.a.k;
                    d.c.b.b.d.a.h(iconFactory, "IBitmapDescriptorFactory is not initialized");
                    icon = new d.c.b.b.j.h.a(iconFactory.z1(210.0F));
                } catch (RemoteException e) {
                    throw new d.c.b.b.j.h.g_2(e);
                }
                markerOptions.i = icon;

                d.c.b.b.j.h.d_2 markerSaved = mapController.a(markerOptions);
                try {
                    markerSaved.a.w();
                } catch (RemoteException e) {
                    throw new d.c.b.b.j.h.g_2(e);
                }
            }
        }

        rootView.findViewById(R.id.save).setOnClickListener(new LocationNamePromptClickListener(this));
        rootView.findViewById(R.id.header_textview).setOnClickListener(new GpsHelpClickListener(this));

        // This call is made only when fine location is already granted. If the grant requested in
        // k0 arrives after the map is ready, it is skipped.
        if(c.i.c.a.a(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                mapController.a_4.L3(true);
            } catch (RemoteException e) {
                throw new d.c.b.b.j.h.g_2(e);
            }
        }

        d.c.b.b.j.b_2.b_3 cameraListener = new d.c.b.b.j.b_2.b_3() {};
        try {
            mapController.a_4.d1(new d.c.b.b.j.m(cameraListener));
        } catch (RemoteException e) {
            throw new d.c.b.b.j.h.g_2(e);
        }

        GpsPermissionCallback permissionCallback = new GpsPermissionCallback(this);
        try {
            mapController.a_4.G0(new d.c.b.b.j.n(permissionCallback));
        } catch (RemoteException e) {
            throw new d.c.b.b.j.h.g_2(e);
        }

        Context appContext = context;
        CurrentLocationListener currentLocationCallback = new CurrentLocationListener(this);
        // Started last, once mapController and the markers are in place for the listener that
        // receives this fragment.
        new LocationFetcher(appContext, true, currentLocationCallback);
    }

    @Override
    public void g0() {
        super.g0();
    }

    @Override
    public void k0(View view, Bundle savedInstanceState) {

        rootView = view;

        database = new ShiftDatabaseHelper(context);

        view.findViewById(R.id.cancel).setOnClickListener(new RefreshClickListener2(this));

        if (c.i.c.a.a(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(context, context.getResources().getString(R.string.gps_need_permission), Toast.LENGTH_LONG).show();

            // RECEIVE_BOOT_COMPLETED is listed but excluded from the request below. Install-time
            // permissions such as INTERNET already pass the check and are never requested.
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

            Activity activity = j();

            // Runtime permissions exist only from API 23. Below that nothing is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                ArrayList<String> permissionsToRequest = new ArrayList<String>();
                for (String permission : PERMISSIONS) {

                    boolean thisPermissionGranted = false;

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                            (PackageManager.PERMISSION_GRANTED == c.i.c.a.a(activity, permission))) {
                        thisPermissionGranted = true;
                    }

                    if(!thisPermissionGranted && !permission.equals(Manifest.permission.RECEIVE_BOOT_COMPLETED)) {
                        permissionsToRequest.add(permission);
                    }
                }

                // The request is made only when at least one permission is still missing.
                if(permissionsToRequest.size() > 0)
                    c.i.b.a.c(activity, permissionsToRequest.toArray(new String[0]), 1001);
            }
        }

        // If no map fragment is found, the map callback is never registered, so no markers load
        // and no listeners are set.
        SupportMapFragment mapFragment = (SupportMapFragment) l().H(R.id.map);
        if(mapFragment != null) {

            ShiftDatabaseHelper database = new ShiftDatabaseHelper(context);
            // Locations are read before registration so they are in place when the map callback
            // runs.
            savedLocations = database.getTriggers("2");

            // register this fragment to be called once the map is ready
            d.c.b.b.d.a.e("getMapAsync must be called on the main thread.");
            d.c.b.b.d.a.h(this, "callback must not be null.");
            d.c.b.b.j.l mapLifecycle = mapFragment.Y;
            d.c.b.b.f.c_2 mapDelegate = mapLifecycle.a;
            // Registration takes one of two paths depending on whether the map delegate exists
            // yet. Both end with this fragment as the callback.
            if (mapDelegate != null) {
                try {
                    ((d.c.b.b.j.k) mapDelegate).b.G1(new d.c.b.b.j.j(this));
                } catch (RemoteException e) {
                    throw new d.c.b.b.j.h.g_2(e);
                }
            } else {
                mapLifecycle.h.add(this);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public interface MapCallback {
    }
}
