/*
 * On a tap, creates a fresh MapFragment with the options fragment's context and an
 * AutoSaveCallbackHolder wrapping that fragment, and shows it under the tag "trigger_map".
 */
package app.ui2;

import android.view.View;

/**
 * Opens the full-screen map dialog, whose saved location comes back to the options fragment.
 */
public final class OpenMapsTriggerListener implements View.OnClickListener {
    public final TriggerOptionsFragment fragment;

    public OpenMapsTriggerListener(TriggerOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        TriggerOptionsFragment fragment = this.fragment;
        // Shown through the child fragment manager, so the map dialog belongs to the options
        // fragment.
        MapFragment mapFragment = new MapFragment(fragment.context, new AutoSaveCallbackHolder(fragment));
        mapFragment.show(fragment.getChildFragmentManager(), "trigger_map");
    }
}
