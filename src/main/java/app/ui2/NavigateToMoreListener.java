package app.ui2;

import android.view.View;

import app.ui.dialogs.AppUtils;
import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;

/**
 * Opens the more screen; MoreTabFragment applies pendingTabIndex in onResume and then resets it to 0.
 */
public final class NavigateToMoreListener implements View.OnClickListener {
    public final StatsFragment owner;

    @Override
    public final void onClick(View v) {
        // Tab to select once the more screen is shown.
        AppUtils.pendingTabIndex = 2;
        ((MainActivity) this.owner.context).navigateTo(R.id.navigation_more);
    }

    public NavigateToMoreListener(StatsFragment statsFragment) {
        this.owner = statsFragment;
    }
}
