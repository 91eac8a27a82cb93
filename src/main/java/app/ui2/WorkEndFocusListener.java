/*
 * Saves the text of a work-end field into its row map when the field loses focus, and flags the
 * row so the save step writes that time. position is fixed when the listener is created and
 * indexes the rows list.
 */
package app.ui2;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class WorkEndFocusListener implements View.OnFocusChangeListener {
    public final FastEditListAdapter adapter;
    public final ArrayList rows;
    public final int position;

    public WorkEndFocusListener(FastEditListAdapter adapter, ArrayList rows, int position) {
        this.adapter = adapter;
        this.rows = rows;
        this.position = position;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            String text = ((EditText) v).getText().toString();
            // Only a real change is recorded. Leaving the field with the same text keeps
            // "work_end_changed" unchanged.
            if (!Objects.equals(((HashMap) rows.get(position)).get("work_end"), text)) {
                ((HashMap) rows.get(position)).put("work_end", text);
                ((HashMap) rows.get(position)).put("work_end_changed", "1");
                // The adapter is told to redraw so the list shows the stored text.
                adapter.notifyDataSetChanged();
                Log.d("HYST", text + " " + position);
            }
        }
    }
}
