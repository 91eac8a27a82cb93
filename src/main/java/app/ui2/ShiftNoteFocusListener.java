/*
 * Writes an EditText's text into the "note" entry of the row map at a fixed position when the
 * field loses focus.
 */
package app.ui2;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;

public final class ShiftNoteFocusListener implements View.OnFocusChangeListener {

    public final int position;
    public final ArrayList rows;

    public ShiftNoteFocusListener(ArrayList rows, int position) {
        this.rows = rows;
        this.position = position;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {

        // Text counts only once focus leaves. The position was fixed at construction, so the
        // listener must be rebuilt when the view is bound to another row.
        if (!hasFocus) {
            final String note = ((EditText) v).getText().toString();
            ((HashMap) this.rows.get(this.position)).put("note", note);
            Log.d("HYST", note + " " + this.position);
        }
    }

}
