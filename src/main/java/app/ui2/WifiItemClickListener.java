/*
 * Handles a tap in the network list: the tapped row's SSID is checked against the saved triggers
 * and this session's picks, and only a new one is inserted into the triggers table before the row
 * is redrawn.
 */
package app.ui2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.Map;

import app.shift.store.Trigger;

/**
 * Saves the picked network as a Wi-Fi trigger (type "1", SSID in t1) and marks its row as added.
 * Its chip appears when the list closes (WifiDialogDismissListener).
 */
public final class WifiItemClickListener implements AdapterView.OnItemClickListener {
    public final TriggerOptionsFragment fragment;

    public WifiItemClickListener(TriggerOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TriggerOptionsFragment fragment = this.fragment;
        // Each list item is a Map with an "ssid" entry; a row without one throws
        // NullPointerException here.
        String ssid = ((Map<?, ?>) parent.getItemAtPosition(position)).get("ssid").toString();

        // A network saved before, or picked already in this list, is not saved twice.
        for (Trigger trigger : fragment.wifiTriggers) {
            if (ssid.equals(trigger.value1)) {
                return;
            }
        }
        if (fragment.addedTriggerNames.contains(ssid)) {
            return;
        }

        SQLiteDatabase writableDatabase = fragment.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", "1");
        values.put("t1", ssid);
        writableDatabase.insert("triggers", null, values);
        writableDatabase.close();

        // The insert does not reach wifiTriggers until the dismiss reload, so this set is what
        // stops a second tap on the same row from inserting it again.
        fragment.addedTriggerNames.add(ssid);
        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
    }
}
