/*
 * Shows a help dialog on choosing a location on the map, with its title and message read from
 * string resources. Its single OK button has no listener, so pressing it only closes the dialog.
 */
package app.ui2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import net.welvivan.shifttracking.R;

public final class GpsHelpClickListener implements View.OnClickListener {
    public final MapFragment fragment;

    @Override
    public final void onClick(View view) {
        MapFragment fragment = this.fragment;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
        // requireContext throws IllegalStateException if the fragment is no longer attached, so a
        // click after detach fails here.
        String title = fragment.requireContext().getString(R.string.gps_choose_location_help_title);
        builder.setTitle(title);
        String message = fragment.requireContext().getString(R.string.gps_choose_location_help_message);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.ok, null);
        builder.show();
    }

    public GpsHelpClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }
}
