/*
 * The callback contract for requests whose reply is handled as plain text.
 */
package app.network.api;

/**
 * Receives a reply as text (see app.ui.dialogs.JsonResponseListener).
 */
public interface ResultCallback {
    void onResult(String text);
}
