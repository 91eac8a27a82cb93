/*
 * Click listener that dismisses its snackbar through the BaseTransientBottomBar superclass that
 * declares dismiss, whichever view was clicked.
 */
package app.ui;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public final class SnackbarDismissListener implements View.OnClickListener {
  public final Snackbar snackbar;

  @Override
  public final void onClick(View view) {
    BaseTransientBottomBar baseTransientBottomBar = this.snackbar;
    baseTransientBottomBar.dismiss();
  }

  public SnackbarDismissListener(Snackbar snackbar) {
    this.snackbar = snackbar;
  }
}
