package app.ui2;

import android.view.View;

public final class SyncClickListener implements View.OnClickListener {
    public final OptHelpFragment fragment;

    @Override
    public final void onClick(View view) {
        // A tap runs sync on the held fragment with both flags false.
        this.fragment.sync(false, false);
    }

    public SyncClickListener(OptHelpFragment optHelpFragment) {
        this.fragment = optHelpFragment;
    }
}
