/*
 * Registered on the more screen's ViewPager2, so a swipe selects the tab at the same index in the
 * tab strip.
 */
package app.ui2;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

/**
 * Page change callback that selects the tab of the shown page.
 */
public class TabSyncPageCallback extends ViewPager2.OnPageChangeCallback {
    /**
     * Its tabLayout is read on each page change; onViewCreated assigns it before registering this
     * callback.
     */
    public final MoreTabFragment moreFragment;

    public TabSyncPageCallback(MoreTabFragment owner) {
        this.moreFragment = owner;
    }

    @Override
    public void onPageSelected(int position) {
        TabLayout.Tab tab = this.moreFragment.tabLayout.getTabAt(position);
        this.moreFragment.tabLayout.selectTab(tab, true);
    }
}
