/*
 * A dialog button handler that opens the system location settings screen and then closes the
 * dialog.
 */
package app.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public LocationSettingsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // The action string is the one behind Settings.ACTION_LOCATION_SOURCE_SETTINGS, and the
        // context must be able to start an Activity.
        context.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
        dialog.cancel();
    }
}
