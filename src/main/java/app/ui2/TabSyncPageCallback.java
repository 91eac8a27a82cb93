package app.ui2;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

/**
 * Page change callback that selects the tab of the shown page.
 */
public class TabSyncPageCallback extends ViewPager2.e_2 {
    public final MoreTabFragment moreFragment;

    public TabSyncPageCallback(MoreTabFragment owner) {
        this.moreFragment = owner;
    }

    /**
     * Selects the tab with the same index as the shown page, so the tabs follow swipes.
     */
    @Override
    public void c(int position) {
        TabLayout.g tab = this.moreFragment.tabLayout.g(position);
        this.moreFragment.tabLayout.j(tab, true);
    }
}
