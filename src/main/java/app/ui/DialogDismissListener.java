/*
 * Click listener that dismisses the dialog it was built with, whichever view was clicked.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
  public final Dialog dialog;

  @Override
  public final void onClick(View view) {
    Dialog dialog = this.dialog;
    dialog.dismiss();
  }

  public DialogDismissListener(Dialog dialog) {
    this.dialog = dialog;
  }
}
