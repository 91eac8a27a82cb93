/*
 * Hosts a tab strip over a ViewPager2 of child fragments. onViewCreated wires the pager adapter, a
 * tab-selection listener and a page-change callback, so tapping a tab and swiping a page each move
 * the other. onResume then applies a tab requested elsewhere through the static
 * AppUtils.pendingTabIndex and resets it to 0, so each request is used once.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.tabs.TabLayout;

import app.ui.dialogs.AppUtils;
import net.welvivan.shifttracking.R;

/**
 * Tab container for additional fragments.
 */
public class MoreTabFragment extends Fragment {
    public Context context;

    public View rootView;
    public TabLayout tabLayout;

    @Override
    public void onAttach(Context context) {
        // onViewCreated falls back to getActivity() when this was never set.
        this.context = context;

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_tab_more, viewGroup, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppUtils.pendingTabIndex > 0) {
            // Runs after onViewCreated has set tabLayout. Only values above 0 count as a request,
            // so asking for the first tab is the same as asking for none.
            TabLayout.Tab tab = this.tabLayout.getTabAt(AppUtils.pendingTabIndex);
            this.tabLayout.selectTab(tab, true);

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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (context == null) {
            context = super.getActivity();
        }

        rootView = view;
        tabLayout = rootView.findViewById(R.id.more_tabLayout);

        ViewPager2 viewPager = rootView.findViewById(R.id.more_viewPager);
        // The child fragment manager and this fragment's lifecycle tie the pages to this fragment
        // rather than to the activity.
        viewPager.setAdapter(new MorePagerAdapter(getChildFragmentManager(), getLifecycle(), context));

        TabPageSelectionListener selectionListener = new TabPageSelectionListener(this, viewPager);
        tabLayout.addOnTabSelectedListener(selectionListener);

        // Handle swiping views.
        viewPager.registerOnPageChangeCallback(new TabSyncPageCallback(this));
    }

    public static class MorePagerAdapter extends FragmentStateAdapter {
        /**
         * Constructor.
         *
         * @param fragmentManager  FragmentManager.
         * @param lifecycle        Lifecycle.
         * @param context      Context.
         */
        public MorePagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, Context context) {
            super(fragmentManager, lifecycle);
        }

        @Override
        public Fragment createFragment(int position) {
            // Logs each page creation under the tag HYST, showing when the adapter builds or
            // rebuilds a page.
            Log.d("HYST", "createFragment " + position);

            // Position 1 gives BossConnectionFragment and 2 gives SettingsFragment; the default
            // covers 0 and 3, so both of those pages show a TriggerOptionsFragment.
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
        public int getItemCount() {
            // Four pages, positions 0 to 3, each built by createFragment above.
            return 4;
        }
    }
}
