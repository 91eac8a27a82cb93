/*
 * Dismisses the dialog given at construction each time the view it is attached to is clicked.
 */
package app.ui2;

import android.app.Dialog;
import android.view.View;

public final class DialogCloseListener implements View.OnClickListener {
    public DialogCloseListener(Dialog dialog) {
    this.dialog = dialog;
  }

  public final Dialog dialog;

  @Override
  public final void onClick(View v) {
    this.dialog.dismiss();
  }
}
