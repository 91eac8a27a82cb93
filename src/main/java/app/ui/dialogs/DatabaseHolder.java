package app.ui.dialogs;

import android.content.Context;

public class DatabaseHolder {

    public d.a.b.p database;
    public static Context appContext;
    public static DatabaseHolder instance;

    public DatabaseHolder(Context context) {

        // The application context is kept statically because it outlives any activity passed in.
        appContext = context.getApplicationContext();

        if (database == null) {
            database = c.p.m.l(appContext);
        }
    }

}
