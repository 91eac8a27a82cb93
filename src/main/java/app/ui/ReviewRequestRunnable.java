package app.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import d.c.b.d.a.g.r;

/**
 * Launches the in-app review flow for the given review info.
 */
public final class ReviewRequestRunnable implements Runnable {
  public final ReviewManager reviewManager;
  public final Activity activity;
  public final ReviewInfo reviewInfo;

  @Override
  public final void run() {
    ReviewManager reviewManager = this.reviewManager;
    Activity activity = this.activity;
    ReviewInfo reviewInfo = this.reviewInfo;
    // This cast throws ClassCastException for any ReviewManager of another concrete type.
    d.c.b.d.a.e.g_2 manager = (d.c.b.d.a.e.g_2) reviewManager;
    r task;
    if (reviewInfo.c()) {
      task = new r();
      task.e(null);
    } else {
      // Otherwise the flow runs in PlayCoreDialogWrapperActivity. The extras carry the
      // confirmation intent, the caller's system UI visibility flags and a result receiver.
      Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
      intent.putExtra("confirmation_intent", reviewInfo.a());
      intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
      d.c.b.d.a.g.n taskSource = new d.c.b.d.a.g.n();
      intent.putExtra("result_receiver", new d.c.b.d.a.e.f_2(manager.b, taskSource));
      activity.startActivity(intent);
      task = taskSource.a;
    }
    // ReviewFlowListener.INSTANCE is attached in both branches.
    task.a(ReviewFlowListener.INSTANCE);
  }

  public ReviewRequestRunnable(ReviewManager reviewManager, Activity activity, ReviewInfo reviewInfo) {
    this.reviewManager = reviewManager;
    this.activity = activity;
    this.reviewInfo = reviewInfo;
  }
}
