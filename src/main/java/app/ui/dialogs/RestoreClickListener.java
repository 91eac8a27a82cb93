/*
 * A dialog button handler that asks the ShiftDatabaseHelper to restore the database from the
 * backup file in BackupInfo. If the restore throws, it shows a long toast on the BackupInfo's
 * activity.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import app.shift.store.ShiftDatabaseHelper;
import app.ui.main.dialogs.BackupInfo;
import net.welvivan.shifttracking.R;

public final class RestoreClickListener implements DialogInterface.OnClickListener {
    public final BackupInfo state;
    public final ShiftDatabaseHelper backupSource;

    public RestoreClickListener(BackupInfo state, ShiftDatabaseHelper backupSource) {
        this.state = state;
        this.backupSource = backupSource;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        BackupInfo backupState = state;
        ShiftDatabaseHelper helper = backupSource;

        // No success message is shown here; only a thrown exception gives the user feedback.
        try {
            // import backup database
            helper.restoreBackup(backupState.backupFile);

        } catch (Exception ex) {

            // The toast uses the activity from BackupInfo, so that activity must be set before a
            // restore is offered.
            Activity activity = backupState.activity;
            Toast.makeText(activity, activity.getString(R.string.restore_failed), Toast.LENGTH_LONG).show();
        }
    }
}
