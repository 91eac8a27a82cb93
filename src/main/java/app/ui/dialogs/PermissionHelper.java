/*
 * Checks and requests the app's runtime permissions for an Activity. hasPermission treats every
 * permission as granted before Android 6.0. requestMissingPermissions asks for all missing listed
 * permissions in one batch. requestBackgroundLocation asks for background location on Android 10
 * and later, optionally after a dialog that explains why. requestAutoStart opens the battery
 * optimization screens. Every permission request uses code 1001, so the Activity's result handler
 * can't tell them apart by code.
 */
package app.ui.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.welvivan.shifttracking.R;

public class PermissionHelper {

    /**
     * This is the list that requestMissingPermissions walks. RECEIVE_BOOT_COMPLETED is in the list
     * but is always left out of the request.
     */
    public final String[] permissions = {
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
    };

    public PermissionHelper() {
    }

    public boolean hasPermission(Activity activity, String name) {
        // Below API 23 there is no runtime grant, so the check returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public void requestBackgroundLocation(final Activity activity, boolean desc) {
        // ACCESS_BACKGROUND_LOCATION is a separate permission only from API 29, so older versions
        // return at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        if (!hasPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {

            // When desc is true, a dialog explains the need first, and its positive button makes
            // the request through PermissionRequestClickListener. The negative button has no
            // listener, so it only closes the dialog.
            if(desc) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

                String message = activity.getResources().getString(R.string.permission_background_location_title);

                dialogBuilder.setTitle(message);

                message = activity.getResources().getString(R.string.permission_background_location_exp);

                dialogBuilder.setMessage(message);

                message = activity.getResources().getString(R.string.permission_background_location_give);

                dialogBuilder.setPositiveButton(message, new PermissionRequestClickListener(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION));

                message = activity.getResources().getString(R.string.close);

                dialogBuilder.setNegativeButton(message, null);

                int i = R.drawable.ic_trigger_gps;

                dialogBuilder.setIcon(i);

                dialogBuilder.show();
            } else {
                // When desc is false, the system prompt is shown at once.
                String permissions[] = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                int REQUEST_CODE = 1001;

                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
            }
        }
    }

    public void requestMissingPermissions(Activity activity) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        List<String> permissionRequestList = new ArrayList();

        for(String perm : this.permissions) {
            // A permission is added only when it is not granted, and RECEIVE_BOOT_COMPLETED is
            // skipped even when it is missing.
            if (!this.hasPermission(activity, perm) && !perm.equals(Manifest.permission.RECEIVE_BOOT_COMPLETED)) {
                permissionRequestList.add(perm);
            }
        }

        // When everything is granted, nothing is requested and no result callback follows.
        if (permissionRequestList.size() > 0) {

            String permissions[] = new String[permissionRequestList.size()];
            permissionRequestList.toArray(permissions);

            int REQUEST_CODE = 1001;
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }

    /**
     * Asks to let the app run in the background: opens the system request to leave battery
     * optimization, or the battery optimization settings where the phone has no such request.
     * Nothing opens when the app is already exempt or the phone has neither screen.
     */
    public boolean requestAutoStart(Activity activity, boolean newTask) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        PowerManager powerManager = (PowerManager) activity.getSystemService(Activity.POWER_SERVICE);
        // A null PowerManager skips this check, and the screens are still tried.
        if (powerManager != null && powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
            return false;
        }

        Intent[] intents = {
                new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.getPackageName())),
                new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        };
        // The direct request screen is tried first, then the general settings list. The first one
        // the PackageManager can resolve is started, and the method returns true.
        for (Intent intent : intents) {
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }
}
