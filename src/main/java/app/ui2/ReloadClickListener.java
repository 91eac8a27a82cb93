package app.ui2;

import android.view.View;

public final class ReloadClickListener implements View.OnClickListener {
    public final HowToStartFragment fragment;

    @Override
    public final void onClick(View view) {
        // A tap calls reload on the held fragment with both flags false.
        this.fragment.reload(false, false);
    }

    public ReloadClickListener(HowToStartFragment howToStartFragment) {
        this.fragment = howToStartFragment;
    }
}
