/*
 * Handles the dialog's positive button by starting the system's app-details screen for this
 * package, built from a "package" URI around the activity's package name.
 */
package app.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import net.welvivan.shifttracking.MainActivity;

/**
 * Positive button of the "permission not given" dialog: opens the app's page in the system
 * settings, where the permissions can be given.
 */
public final class PermissionSettingsListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public PermissionSettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // ACTION_APPLICATION_DETAILS_SETTINGS takes the package URI as its data; that URI is how
        // the settings screen knows which app to show.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
