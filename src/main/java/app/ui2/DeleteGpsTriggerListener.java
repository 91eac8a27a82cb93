/*
 * Confirmation handler for removing one GPS trigger row. It deletes by the id kept as the row
 * view's tag, takes the row out of its layout directly instead of rebuilding the list, and reloads
 * the fragment's cached gpsTriggers so later reads match the table.
 */
package app.ui2;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import app.ui2.TriggerOptionsFragment.GpsTriggerAdapter;

/**
 * Deletes the trigger whose id is the row's tag, removes the row from its parent and reloads the
 * type "2" triggers.
 */
public final class DeleteGpsTriggerListener implements DialogInterface.OnClickListener {
    public final GpsTriggerAdapter adapter;
    public final View row;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String id = String.valueOf(this.row.getTag());
        this.adapter.fragment.dbHelper.getWritableDatabase().delete("triggers", "id = ?", new String[]{id});
        ((ViewGroup) this.row.getParent()).removeView(this.row);
        TriggerOptionsFragment fragment = this.adapter.fragment;
        // Reloaded after the delete, so the cached list no longer holds the removed trigger.
        fragment.gpsTriggers = fragment.dbHelper.getTriggers("2");
    }

    public DeleteGpsTriggerListener(GpsTriggerAdapter gpsTriggerAdapter, View view) {
        this.adapter = gpsTriggerAdapter;
        this.row = view;
    }
}
