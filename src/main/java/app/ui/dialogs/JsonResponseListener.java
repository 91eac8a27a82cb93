package app.ui.dialogs;

import android.util.Log;

import org.json.JSONObject;

/**
 * Turns the JSON response into text and passes it on. The callback must also implement
 * ResultCallback, or the cast fails.
 */
public final class JsonResponseListener implements d.a.b.q.b_2 {
    public final TextCallback listener;

    public JsonResponseListener(TextCallback listener) {

        this.listener = listener;
    }

    @Override
    public final void a(Object response) {

        TextCallback callback = listener;

        JSONObject it = (JSONObject) response;

        String res = it.toString();

        Log.d("HYST", "response >>> " + it.toString());

        ((ResultCallback) callback).onResult(res);

    }
}
