/*
 * Click handler that closes its HowToStartFragment, whichever view was tapped.
 */
package app.ui2;

import android.view.View;

public final class ReloadClickListener implements View.OnClickListener {
    public final HowToStartFragment fragment;

    @Override
    public final void onClick(View view) {
        // A tap dismisses the held fragment.
        this.fragment.dismiss();
    }

    public ReloadClickListener(HowToStartFragment howToStartFragment) {
        this.fragment = howToStartFragment;
    }
}
