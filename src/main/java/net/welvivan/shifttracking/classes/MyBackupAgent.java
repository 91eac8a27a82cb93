/*
 * Registers two backup helpers when the agent is created: the app's default shared-preferences
 * file, named "<package>_preferences", and the "shift_tracking.db" database file. Each helper is
 * keyed by its own name, so a restore sends the data back to the same helper.
 */
package net.welvivan.shifttracking.classes;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class MyBackupAgent extends BackupAgentHelper {
    @Override
    public void onCreate() {
        String mySharedPreferencesPrefs = getPackageName() + "_preferences";
        BackupHelper sharedPrefs = new SharedPreferencesBackupHelper(this,
                mySharedPreferencesPrefs);
        addHelper(mySharedPreferencesPrefs, sharedPrefs);
        String DATABASE_FILE = "shift_tracking.db";
        // FileBackupHelper names files from the app's files folder, so the database is named from
        // there.
        FileBackupHelper myDatabaseFile = new FileBackupHelper(this, "../databases/" + DATABASE_FILE);
        addHelper(DATABASE_FILE, myDatabaseFile);
    }
}
