/*
 * Confirmation handler for removing one Wi-Fi trigger row. It deletes the triggers table entry
 * whose id is the row's tag, detaches the row view from its parent, and refreshes the fragment's
 * cached wifiTriggers so the cache matches the table.
 */
package app.ui2;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import app.ui2.TriggerOptionsFragment.WifiTriggerAdapter;

/**
 * Deletes the trigger whose id is the row's tag, removes the row from its parent and reloads the
 * type "1" triggers.
 */
public final class DeleteWifiTriggerListener implements DialogInterface.OnClickListener {
    public final WifiTriggerAdapter adapter;
    public final View row;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String id = String.valueOf(this.row.getTag());
        this.adapter.fragment.dbHelper.getWritableDatabase().delete("triggers", "id = ?", new String[]{id});
        ((ViewGroup) this.row.getParent()).removeView(this.row);
        TriggerOptionsFragment fragment = this.adapter.fragment;
        // The cache is read again only after the delete, so the reloaded list already lacks the
        // removed trigger.
        fragment.wifiTriggers = fragment.dbHelper.getTriggers("1");
    }

    public DeleteWifiTriggerListener(WifiTriggerAdapter wifiTriggerAdapter, View view) {
        this.adapter = wifiTriggerAdapter;
        this.row = view;
    }
}
