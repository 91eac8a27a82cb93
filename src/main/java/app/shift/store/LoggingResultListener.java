/*
 * Receives the outcome of an API call and writes its success flag and message to the debug log
 * under the tag HYST; a null result logs nothing. Callers share the single INSTANCE.
 */
package app.shift.store;

import android.util.Log;

import app.network.api.ApiResult;
import app.network.api.ApiResultListener;

public final class LoggingResultListener implements ApiResultListener {

    public static final LoggingResultListener INSTANCE = new LoggingResultListener();

    @Override
    public final void onResult(ApiResult result) {
        int none = ShiftDatabaseHelper.NONE;
        if (result != null) {
            Log.d("HYST", "ApiResultListener success " + result.success);
            Log.d("HYST", "ApiResultListener message " + result.message);
        }
    }
}
