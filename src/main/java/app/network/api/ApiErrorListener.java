/*
 * Turns a Volley failure into the ApiResult-or-null contract of ApiResultListener by parsing
 * whatever body the server sent back.
 */
package app.network.api;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Passes a failed Volley request on to the listener. A reply whose body is an API answer (an
 * error status with {"success": false, ...}) is passed as that ApiResult; anything else, above
 * all a server that could not be reached, is passed as null.
 */
public final class ApiErrorListener implements Response.ErrorListener {
    public final ApiResultListener listener;

    public ApiErrorListener(ApiResultListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.d("HYST", "error >>> " + error);
        // A timeout or a missing connection carries no networkResponse, so the listener gets null
        // and a sync caller queues a retry.
        listener.onResult(parse(error.networkResponse));
    }

    public static ApiResult parse(NetworkResponse response) {
        if (response == null || response.data == null) {
            return null;
        }
        try {
            // The body is decoded in the charset named by the response headers, or in UTF-8 when
            // the headers name none.
            JSONObject json = new JSONObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            // A JSON body without a success field is treated like no answer and gives null, as a
            // body that is not JSON does through the catch.
            return json.has("success") ? ApiResult.fromJson(json) : null;
        } catch (JSONException | UnsupportedEncodingException e) {
            return null;
        }
    }
}
