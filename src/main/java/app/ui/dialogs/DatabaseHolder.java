/*
 * Keeps one Volley RequestQueue for the app, built from the application context, and hands
 * requests to it through addToQueue.
 */
package app.ui.dialogs;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class DatabaseHolder {

    public RequestQueue database;
    public static Context appContext;
    public static DatabaseHolder instance;

    public DatabaseHolder(Context context) {

        // The application context is kept rather than the one passed in, so the static field does
        // not hold on to an Activity.
        appContext = context.getApplicationContext();

        // database is always null in a new object, so a queue is created on every construction.
        if (database == null) {
            database = Volley.newRequestQueue(appContext);
        }
    }

    /**
     * The one Volley request queue of the app, made on first use.
     */
    public static synchronized DatabaseHolder getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHolder(context);
        }
        return instance;
    }

    public <T> void addToQueue(Request<T> request) {
        database.add(request);
    }

}
