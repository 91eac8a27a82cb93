/*
 * On click, makes the root view's cancel button visible and switches the boss-connection fragment
 * to its disconnected display.
 */
package app.ui2;

import android.view.View;

import net.welvivan.shifttracking.R;

public final class CancelVisibilityListener implements View.OnClickListener {
    public final BossConnectionFragment fragment;
    public final View rootView;

    public CancelVisibilityListener(BossConnectionFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    @Override
    public final void onClick(View v) {
        rootView.findViewById(R.id.button_cancel).setVisibility(View.VISIBLE);
        fragment.showDisconnected();
    }
}
