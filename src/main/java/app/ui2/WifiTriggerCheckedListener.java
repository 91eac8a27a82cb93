/*
 * Reacts to the Wi-Fi trigger switch. It shows or hides the Wi-Fi panel and stores the state under
 * the preference key trigger_wifi. When the switch is turned on, it asks at runtime for any listed
 * permission not yet granted. Turning the switch off hides the panel and stores false, with no
 * permission call.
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

public final class WifiTriggerCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final TriggerOptionsFragment fragment;
    public final View root;

    public WifiTriggerCheckedListener(final TriggerOptionsFragment fragment, final View root) {
        this.fragment = fragment;
        this.root = root;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        final TriggerOptionsFragment fragment = this.fragment;
        final View root = this.root;

        root.findViewById(R.id.auto_save_wifi_panel).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        PreferenceUtils.putBoolean(fragment.context.getApplicationContext(), "trigger_wifi", isChecked);
        if (isChecked) {
            final String[] permissions = new String[]{
                "android.permission.RECEIVE_BOOT_COMPLETED",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CHANGE_WIFI_STATE",
                "android.permission.INTERNET",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
            };
            final FragmentActivity activity = fragment.getActivity();
            // Runtime permission checks exist only from Android 6 (M) on; on older versions the
            // list is not checked and nothing is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // collect the permissions not granted yet
                final ArrayList<String> ps = new ArrayList<>();
                for (final String permission : permissions) {
                    final boolean c = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                    // RECEIVE_BOOT_COMPLETED is left out of the request even when not granted,
                    // since it is a normal permission with no runtime prompt.
                    if (!c && !permission.equals("android.permission.RECEIVE_BOOT_COMPLETED")) {
                        ps.add(permission);
                    }
                }
                // Nothing is requested when all checked permissions are granted. Otherwise the
                // result goes to the activity's onRequestPermissionsResult with request code 1001.
                if (ps.size() > 0) {
                    ActivityCompat.requestPermissions(activity, ps.toArray(new String[0]), 1001);
                }
            }
        }
    }
}
