package app.ui2;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

/**
 * Only c moves the pager; a and b have empty bodies.
 */
public class TabPageSelectionListener implements TabLayout.d_2 {
    public final ViewPager2 pager;

    public TabPageSelectionListener(MoreTabFragment fragment, ViewPager2 viewPager2) {
        this.pager = viewPager2;
    }

    // Switches the pager to the selected tab.
    @Override
    public void c(TabLayout.g_2 tab) {
        this.pager.setCurrentItem(tab.d);
    }

    @Override
    public void a(TabLayout.g_2 tab) {
    }

    @Override
    public void b(TabLayout.g_2 tab) {
    }
}
