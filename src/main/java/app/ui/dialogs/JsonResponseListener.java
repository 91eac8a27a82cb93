/*
 * A Volley success listener that logs the JSON reply and passes its text form to the wrapped
 * callback.
 */
package app.ui.dialogs;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

import app.network.api.ResultCallback;

public final class JsonResponseListener implements Response.Listener<JSONObject> {
    public final TextCallback listener;

    public JsonResponseListener(TextCallback listener) {

        this.listener = listener;
    }

    @Override
    public final void onResponse(JSONObject response) {

        // The listener must also implement ResultCallback, because onResponse casts it to that
        // type to deliver the result.
        TextCallback callback = listener;

        JSONObject it = (JSONObject) response;

        String res = it.toString();

        Log.d("HYST", "response >>> " + it.toString());

        ((ResultCallback) callback).onResult(res);

    }
}
