/*
 * A dialog button handler that asks the system for the one permission it was built with, on behalf
 * of the given Activity.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public final class PermissionRequestClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String permission;

    public PermissionRequestClickListener(Activity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        String[] permissions = new String[]{permission};

        // Code 1001 is the same code PermissionHelper uses, so the answer reaches the Activity's
        // result handler under that code.
        ActivityCompat.requestPermissions(activity, permissions, 1001);
    }
}
