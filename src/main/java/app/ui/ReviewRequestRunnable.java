package app.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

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
    // A review info that needs no flow gives a completed task at once.
    // Otherwise the flow runs in PlayCoreDialogWrapperActivity. The extras carry the
    // confirmation intent, the caller's system UI visibility flags and a result receiver.
    // ReviewFlowListener.INSTANCE is attached in both branches.
    reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(ReviewFlowListener.INSTANCE);
  }

  public ReviewRequestRunnable(ReviewManager reviewManager, Activity activity, ReviewInfo reviewInfo) {
    this.reviewManager = reviewManager;
    this.activity = activity;
    this.reviewInfo = reviewInfo;
  }
}
