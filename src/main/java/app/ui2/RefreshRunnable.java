package app.ui2;

import app.ui.dialogs.AppUtils;
import common.prefs.PreferenceUtils;

/**
 * Syncs the current shift through PreferenceUtils, then refreshes through AppUtils; the sync runs
 * first.
 */
public final class RefreshRunnable implements Runnable {
    public final RecordsFragment fragment;

    public RefreshRunnable(final RecordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        final RecordsFragment fragment = this.fragment;
        PreferenceUtils.syncShift(fragment.context, fragment.shift, ApiResultLogger.INSTANCE);
        AppUtils.getInstance().refresh(fragment.j(), false, false);
    }
}
