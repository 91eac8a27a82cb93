/*
 * Click handler that closes its OptHelpFragment, whichever view was tapped.
 */
package app.ui2;

import android.view.View;

public final class SyncClickListener implements View.OnClickListener {
    public final OptHelpFragment fragment;

    @Override
    public final void onClick(View view) {
        // A tap dismisses the held fragment.
        this.fragment.dismiss();
    }

    public SyncClickListener(OptHelpFragment optHelpFragment) {
        this.fragment = optHelpFragment;
    }
}
