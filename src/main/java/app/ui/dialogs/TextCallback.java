/*
 * An interface with no methods. JsonResponseListener casts it to ResultCallback to deliver
 * results.
 */
package app.ui.dialogs;

public interface TextCallback {
}
