/*
 * On focus loss, compares the field's text with the row's "work_start" entry. If they differ, it
 * stores the new text, sets "work_start_changed" to "1" and calls notifyDataSetChanged, so
 * FastEditListAdapter redraws the field in the changed colour.
 */
package app.ui2;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class WorkStartFocusListener implements View.OnFocusChangeListener {
    public final FastEditListAdapter adapter;
    public final ArrayList items;
    public final int position;

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            String workStart = ((EditText) view).getText().toString();
            // Leaving the field without an edit sets no flag. A row with no "work_start" key gives
            // null, which differs from any text, even "", so its field is marked changed.
            if (!Objects.equals(((HashMap) this.items.get(this.position)).get("work_start"), workStart)) {
                ((HashMap) this.items.get(this.position)).put("work_start", workStart);
                ((HashMap) this.items.get(this.position)).put("work_start_changed", "1");
                this.adapter.notifyDataSetChanged();
                Log.d("HYST", "work_start" + workStart + " " + this.position);
            }
        }
    }

    public WorkStartFocusListener(FastEditListAdapter fastEditListAdapter, ArrayList arrayList, int i) {
        this.adapter = fastEditListAdapter;
        this.items = arrayList;
        this.position = i;
    }
}
