/*
 * Listens to the GPS trigger switch. It toggles the auto_save_gps_panel view under root, stores
 * the switch state, and when the switch is turned on requests whichever of fine and coarse
 * location is not yet granted. The request goes through the fragment's activity, so the answer
 * arrives at the activity's permission callback and not at the fragment's.
 */
package app.ui2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.util.PreferenceUtils;
import net.welvivan.shifttracking.R;

/**
 * Shows or hides the GPS panel, stores the "trigger_gps" preference, and on enabling requests the
 * runtime permissions still missing.
 */
public final class AutoSaveGpsListener implements CompoundButton.OnCheckedChangeListener {
    public final TriggerOptionsFragment fragment;
    public final View root;

    public AutoSaveGpsListener(final TriggerOptionsFragment fragment, final View root) {
        this.fragment = fragment;
        this.root = root;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        final TriggerOptionsFragment fragment = this.fragment;
        final View root = this.root;

        // The panel follows every change, including turning off; GONE also removes the panel from
        // the layout space.
        root.findViewById(R.id.auto_save_gps_panel).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        // Stored before the permission check, like the Wi-Fi switch.
        PreferenceUtils.putBoolean(fragment.context.getApplicationContext(), "trigger_gps", isChecked);
        // Runtime permissions exist only from Android 6.0 (M); below that the manifest grants them
        // at install, so nothing is asked.
        if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] permissions = new String[]{
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
            };
            final FragmentActivity activity = fragment.getActivity();
            final ArrayList<String> ps = new ArrayList<>();
            // Only ungranted permissions are collected. With fine location already granted, only
            // coarse is requested; with both granted, no permission dialog appears.
            for (final String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    ps.add(permission);
                }
            }
            if (ps.size() > 0) {
                // The result comes back to the activity under request code 1001, as for Wi-Fi.
                ActivityCompat.requestPermissions(activity, ps.toArray(new String[0]), 1001);
            }
        }
    }
}
