// Stand-in for Google Play services maps' SupportMapFragment (the Play services app is missing
// here). Own code, written from the app's callers (MapFragment): a fragment whose view is a plain
// empty view and whose map is a GoogleMap stand-in that keeps what the app sets on it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/** A map fragment, declared in a layout; getMapAsync hands out its one map at once. */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map is drawn by nobody here: a plain view holds its place.
        return new FrameLayout(inflater.getContext());
    }

    /** Calls the callback at once with this fragment's map. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        // Runs on whatever thread calls it, while Play services requires the main thread.
        callback.onMapReady(map);
    }
}
