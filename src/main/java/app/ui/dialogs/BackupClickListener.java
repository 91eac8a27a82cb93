/*
 * Copies the app's shift_tracking.db database file byte for byte to the backup file held by a
 * BackupInfo when the dialog button is pressed. It then shows a short toast that says whether the
 * copy worked.
 */
package app.ui.dialogs;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.shift.store.ShiftDatabaseHelper;
import app.ui.main.dialogs.BackupInfo;
import net.welvivan.shifttracking.R;

public final class BackupClickListener implements DialogInterface.OnClickListener {
    public final BackupInfo state;
    public final ShiftDatabaseHelper backupSource;

    public BackupClickListener(BackupInfo state, ShiftDatabaseHelper backupSource) {
        this.state = state;
        this.backupSource = backupSource;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        BackupInfo backupState = state;
        ShiftDatabaseHelper helper = backupSource;
        // This is the destination of the copy; the path is taken as given and its folder must
        // already exist.
        File finalBackupPath = backupState.backupFile;

        String dbName = "shift_tracking.db";
        // getDatabasePath gives the full path of the live database file that the helper's context
        // uses.
        String inputFileName = helper.context.getDatabasePath(dbName).toString(); //we need to find the current database location

        try {
            File dbFile = new File(inputFileName);
            FileInputStream fis = new FileInputStream(dbFile);

            // FileOutputStream creates the backup file or empties an existing one, so an earlier
            // backup at the same path is replaced.
            OutputStream output = new FileOutputStream(finalBackupPath);

            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // The file is copied in chunks of up to 1024 bytes, and read returns -1 at end of
            // file, which ends the loop.
            while ((length = fis.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            // Close the streams
            output.flush();
            output.close();
            fis.close();

            // The success toast is shown only after every read, write and close has finished
            // without an exception.
            Toast.makeText(helper.context, helper.context.getString(R.string.backup_successful), Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {

            // Any exception, such as a missing database file or a backup path that can't be
            // written, ends here with the failure toast.
            Toast.makeText(helper.context, helper.context.getString(R.string.backup_failed), Toast.LENGTH_SHORT).show();

            ex.printStackTrace();
        }
    }
}
