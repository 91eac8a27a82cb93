/*
 * Wraps a successful Volley JSON reply as an ApiResult. A reply with success false also comes
 * through here, and the listener never gets null from this path.
 */
package app.network.api;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Turns the JSON reply of a Volley request into an ApiResult for the listener.
 */
public final class ApiResponseListener implements Response.Listener<JSONObject> {
    public final ApiResultListener listener;

    public ApiResponseListener(ApiResultListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(JSONObject response) {
        Log.d("HYST", "response >>> " + response);
        listener.onResult(ApiResult.fromJson(response));
    }
}
