package app.ui2;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

/**
 * Only onTabSelected moves the pager; the other two have empty bodies.
 */
public class TabPageSelectionListener implements TabLayout.OnTabSelectedListener {
    public final ViewPager2 pager;

    public TabPageSelectionListener(MoreTabFragment fragment, ViewPager2 viewPager2) {
        this.pager = viewPager2;
    }

    // Switches the pager to the selected tab.
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        this.pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
