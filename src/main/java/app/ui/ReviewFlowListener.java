/*
 * An empty completion callback for the in-app flow. It keeps no state, so the shared INSTANCE
 * serves every launch.
 */
package app.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * End of the in-app review flow. The flow tells nothing about whether a review was left, so the
 * app goes on as before.
 */
public final class ReviewFlowListener implements OnCompleteListener<Void> {
    public static final ReviewFlowListener INSTANCE = new ReviewFlowListener();

    @Override
    public void onComplete(Task<Void> task) {
    }
}
