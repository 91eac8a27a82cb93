/*
 * Resolves, once in the constructor, the single File used for the backup copy, trying three
 * directories in turn. Only the first folder may be created here; the backup file itself is just a
 * path until something writes it.
 */
package app.ui.main.dialogs;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

import net.welvivan.shifttracking.R;

/**
 * Where the backup and restore options keep the copy of the shift database: a file in the
 * app-name folder on external storage (the folder the exports use), or in the app's own external
 * files folder where that folder cannot be made.
 */
public class BackupInfo {
    public static final String BACKUP_FILE_NAME = "shift_tracking_backup.db";

    public final Activity activity;
    public final File backupFile;

    public BackupInfo(Activity activity) {
        this.activity = activity;

        // The result of mkdirs is not used; the next check decides whether the folder is usable,
        // whether or not it existed before.
        File directory = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        if (!directory.exists()) {
            directory.mkdirs();
        }
        if (!directory.isDirectory() || !directory.canWrite()) {
            // getExternalFilesDir returns null when shared storage is unavailable, so the app's
            // internal files folder is the last fallback.
            directory = activity.getExternalFilesDir(null);
        }
        if (directory == null) {
            directory = activity.getFilesDir();
        }
        this.backupFile = new File(directory, BACKUP_FILE_NAME);
    }
}
