package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import c.l.b.c0;
import c.l.b.m;
import c.n.d_2;

import com.google.android.material.tabs.TabLayout;

import app.ui.dialogs.AppUtils;
import net.welvivan.shifttracking.R;

/**
 * Tab container for additional fragments.
 */
public class MoreTabFragment extends m {
    public Context context;

    public View rootView;
    public TabLayout tabLayout;

    @Override
    public void N(Context context) {
        // k0 falls back to super.m() when this was never set.
        this.context = context;

        super.N(context);
    }

    @Override
    public View T(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_tab_more, viewGroup, false);

        return rootView;
    }

    @Override
    public void g0() {
        super.H = true;
        // Only an index above 0 is applied. It is applied once and then reset, so later visits
        // keep the tab last chosen.
        if (AppUtils.pendingTabIndex > 0) {
            TabLayout.g tab = this.tabLayout.g(AppUtils.pendingTabIndex);
            this.tabLayout.j(tab, true);

            AppUtils.pendingTabIndex = 0;
        }
    }

    /**
     * Initializes the page view.
     *
     * @param view               View to be initialized.
     * @param savedInstanceState State.
     */
    @Override
    public void k0(View view, Bundle savedInstanceState) {
        if (context == null) {
            context = super.m();
        }

        rootView = view;
        tabLayout = rootView.findViewById(R.id.more_tabLayout);

        ViewPager2 viewPager = rootView.findViewById(R.id.more_viewPager);
        viewPager.setAdapter(new MorePagerAdapter(l(), S, context));

        TabPageSelectionListener selectionListener = new TabPageSelectionListener(this, viewPager);
        if (!tabLayout.L.contains(selectionListener)) {
            tabLayout.L.add(selectionListener);
        }

        // Handle swiping views.
        viewPager.h.a.add(new TabSyncPageCallback(this));
    }

    /**
     * Pager adapter for the more tabs. The context argument is not kept.
     */
    public static class MorePagerAdapter extends FragmentStateAdapter {
        /**
         * Constructor.
         *
         * @param fragmentManager  FragmentManager.
         * @param lifecycle        Lifecycle.
         * @param context      Context.
         */
        public MorePagerAdapter(c0 fragmentManager, d_2 lifecycle, Context context) {
            super(fragmentManager, lifecycle);
        }

        @Override
        public m p(int position) {
            Log.d("HYST", "createFragment " + position);

            // Positions 1 and 2 have their own fragments. Every other position, both 0 and 3,
            // creates a TriggerOptionsFragment.
            switch (position) {
                case 1:
                    return new BossConnectionFragment();
                case 2:
                    return new SettingsFragment();
                default:
                    return new TriggerOptionsFragment();
            }
        }

        @Override
        public int c() {
            // Four pages, so the tab layout needs at least four tabs for the index sync to work.
            return 4;
        }
    }
}
