/*
 * Holds the map fragment it was given. On click it calls that fragment's dismiss() and reads or
 * changes no other state.
 */
package app.ui2;

import android.view.View;

public final class RefreshClickListener2 implements View.OnClickListener {
    public final MapFragment fragment;

    public RefreshClickListener2(MapFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each click dismisses the fragment's dialog.
     */
    @Override
    public final void onClick(View view) {
        this.fragment.dismiss();
    }
}
