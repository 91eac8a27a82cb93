/*
 * Keeps the bottom navigation in step with the pager and calls AdsManager.loadInterstitialAd on
 * every page selection.
 */
package app.ui;

import androidx.viewpager2.widget.ViewPager2;

import app.ui.dialogs.AdsManager;

import net.welvivan.shifttracking.MainActivity;

/**
 * Handles page change events in the MainActivity class.
 */
public class PageChangeListener extends ViewPager2.OnPageChangeCallback {
  public final MainActivity activity;

  @Override
  public void onPageSelected(int position) {
    // Checks the menu item at the page's position, so the pager pages and the menu items must be
    // in the same order and count.
    activity.bottomNav.getMenu().getItem(position).setChecked(true);
    AdsManager.loadInterstitialAd(activity);
  }

  public PageChangeListener(MainActivity mainActivity) {
    super();
    this.activity = mainActivity;
  }
}
