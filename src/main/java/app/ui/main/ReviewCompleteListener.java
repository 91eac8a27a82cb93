/*
 * Receives the result of a Play in-app review info request. When the request succeeded and the
 * activity is still alive, it posts a ReviewRequestRunnable carrying the manager, the activity and
 * the ReviewInfo to the UI thread; otherwise it only logs at debug level.
 */
package app.ui.main;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import app.ui.ReviewRequestRunnable;
import net.welvivan.shifttracking.MainActivity;

/**
 * Answer to the in-app review request: with a review info the flow is launched on the main
 * thread; without one (no Play Store, quota spent) nothing is shown.
 */
public final class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {
    public final ReviewManager reviewManager;
    public final MainActivity activity;

    public ReviewCompleteListener(ReviewManager reviewManager, MainActivity activity) {
        this.reviewManager = reviewManager;
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        // The task can complete after the user has left, so no review flow is started for an
        // activity that is already finishing.
        if (task.isSuccessful() && !activity.isFinishing()) {
            activity.runOnUiThread(new ReviewRequestRunnable(reviewManager, activity, task.getResult()));
        } else {
            // This branch also runs when the task succeeded but the activity is finishing;
            // getException is null then, and the message ends in "null".
            Log.d("HYST", "In-app review not available: " + task.getException());
        }
    }
}
