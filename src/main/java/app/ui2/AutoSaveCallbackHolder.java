package app.ui2;

/**
 * Binds a TriggerDialog.MapCallback to the given options fragment; it only stores the reference.
 */
public final class AutoSaveCallbackHolder implements TriggerDialog.MapCallback {
    public final TriggerOptionsFragment fragment;

    public AutoSaveCallbackHolder(final TriggerOptionsFragment fragment) {
        this.fragment = fragment;
    }
}
