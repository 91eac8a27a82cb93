/*
 * The callback contract shared by the Volley listeners and SyncResultListener.
 */
package app.network.api;

/**
 * Receives the reply of a staff API request. A null result means the server could not be reached.
 */
public interface ApiResultListener {
    void onResult(ApiResult result);
}
