/*
 * Returns the BossConnectionFragment to its connected view on a tap, by calling showConnected on
 * the fragment held since construction; the listener keeps no other state.
 */
package app.ui2;

import android.view.View;

/**
 * A tap calls showConnected on the BossConnectionFragment given at construction.
 */
public final class CancelCodesClickListener implements View.OnClickListener {
    public final BossConnectionFragment parent;

    @Override
    public final void onClick(View view) {
        this.parent.showConnected();
    }

    public CancelCodesClickListener(BossConnectionFragment bossConnectionFragment) {
        this.parent = bossConnectionFragment;
    }
}
