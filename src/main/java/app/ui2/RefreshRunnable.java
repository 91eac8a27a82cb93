/*
 * Syncs today's shift through PreferenceUtils, sending results to the logging listener. It then
 * starts the triggers through AppUtils with both flags false.
 */
package app.ui2;

import app.shift.store.LoggingResultListener;
import app.ui.dialogs.AppUtils;
import app.util.PreferenceUtils;

public final class RefreshRunnable implements Runnable {
    public final TodayFragment fragment;

    public RefreshRunnable(final TodayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        final TodayFragment fragment = this.fragment;
        PreferenceUtils.syncShift(fragment.context, fragment.shift, LoggingResultListener.INSTANCE);
        AppUtils.getInstance().startTriggers(fragment.getContext(), false, false);
    }
}
