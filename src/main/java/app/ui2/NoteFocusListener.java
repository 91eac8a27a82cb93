/*
 * Copies an EditText's text into the "note" entry of one row map when the field loses focus, so
 * edits reach the shared rows list without a text watcher.
 */
package app.ui2;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;

public final class NoteFocusListener implements View.OnFocusChangeListener {
    public final int position;
    public final ArrayList rows;

    public NoteFocusListener(ArrayList arrayList, int i) {
        this.rows = arrayList;
        this.position = i;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Only losing focus saves; text typed while the field still has focus has not yet reached
        // the row map.
        if (!hasFocus) {
            String note = ((EditText) view).getText().toString();
            ((HashMap) this.rows.get(this.position)).put("note", note);
            Log.d("HYST", note + " " + this.position);
        }
    }
}
