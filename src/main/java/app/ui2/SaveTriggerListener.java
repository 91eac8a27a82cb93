/*
 * Saves a named GPS point picked on the map fragment as a trigger row, then refreshes the trigger
 * options list and closes the map. The coordinates come from the fragment's selectedLatLng and the
 * name from the dialog's text field.
 */
package app.ui2;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Toast;

import net.welvivan.shifttracking.R;

public final class SaveTriggerListener implements DialogInterface.OnClickListener {
    public final MapFragment fragment;
    public final EditText input;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MapFragment fragment = this.fragment;
        String name = this.input.getText().toString();
        // An empty name saves nothing and skips the list reload and dismiss below.
        if (!"".equals(name)) {
            // Coordinates are stored as decimal strings built by string concatenation: latitude in
            // t1, longitude in t2 and the name in t3.
            String latitude = "" + fragment.selectedLatLng.latitude;
            String longitude = "" + fragment.selectedLatLng.longitude;
            SQLiteDatabase writableDatabase = fragment.dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Type "2" is the value the options fragment reloads with getTriggers("2") for its GPS
            // list, so the new row shows up there.
            values.put("type", "2");
            values.put("t1", latitude);
            values.put("t2", longitude);
            values.put("t3", name);
            writableDatabase.insert("triggers", null, values);
            writableDatabase.close();
            Toast.makeText(fragment.context, fragment.context.getResources().getString(R.string.gps_saved) + " " + name, Toast.LENGTH_SHORT).show();
            // saveCallback must be an AutoSaveCallbackHolder, or this cast throws.
            TriggerOptionsFragment options = ((AutoSaveCallbackHolder) fragment.saveCallback).fragment;
            options.gpsTriggers = options.dbHelper.getTriggers("2");
            options.populateGpsList();
            fragment.dismiss();
        }
    }

    public SaveTriggerListener(MapFragment mapFragment, EditText editText) {
        this.fragment = mapFragment;
        this.input = editText;
    }
}
