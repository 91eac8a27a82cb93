package app.ui2;

/**
 * Binds a MapFragment.MapCallback to the given options fragment; it only stores the reference.
 */
public final class AutoSaveCallbackHolder implements MapFragment.MapCallback {
    public final TriggerOptionsFragment fragment;

    public AutoSaveCallbackHolder(final TriggerOptionsFragment fragment) {
        this.fragment = fragment;
    }
}
