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
    // The flow runs in PlayCoreDialogWrapperActivity. ReviewFlowListener.INSTANCE is attached
    // to the result whether the flow shows or not.
    reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(ReviewFlowListener.INSTANCE);
  }

  public ReviewRequestRunnable(ReviewManager reviewManager, Activity activity, ReviewInfo reviewInfo) {
    this.reviewManager = reviewManager;
    this.activity = activity;
    this.reviewInfo = reviewInfo;
  }
}
