/*
 * Handles a tap on the trigger alert's text: it dismisses the given Snackbar, then selects the
 * More item in the activity's bottom navigation.
 */
package app.ui.main;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;

/**
 * The text of the trigger alert: closes the alert and opens the triggers page under More.
 */
public final class SnackbarTextClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Snackbar snackbar;

    public SnackbarTextClickListener(MainActivity activity, Snackbar snackbar) {
        this.activity = activity;
        this.snackbar = snackbar;
    }

    @Override
    public void onClick(View view) {
        snackbar.dismiss();
        // Setting the selected id runs the bottom navigation's own selection listener, so the
        // highlighted tab and the shown page change together.
        activity.bottomNav.setSelectedItemId(R.id.navigation_more);
    }
}
