/*
 * Forwards the item id of every bottom-navigation selection to MainActivity.navigateTo.
 */
package app.ui.main;

import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.welvivan.shifttracking.MainActivity;

/**
 * Bottom navigation: each chosen tab goes through MainActivity.navigateTo.
 */
public final class NavItemSelectedListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public NavItemSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        activity.navigateTo(item.getItemId());
        // Returning true tells the bottom navigation to mark the tapped item as selected; false
        // would leave the previous tab highlighted.
        return true;
    }
}
