package app.ui2;

import android.view.View;

public final class RefreshClickListener2 implements View.OnClickListener {
    public final MapFragment fragment;

    public RefreshClickListener2(MapFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each click calls the fragment's F0 with both arguments false.
     */
    @Override
    public final void onClick(View view) {
        this.fragment.F0(false, false);
    }
}
