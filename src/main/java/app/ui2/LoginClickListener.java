package app.ui2;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import net.welvivan.shifttracking.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.api.ApiErrorListener;
import app.network.api.ApiRequestQueue;
import app.network.api.ApiResponseListener;

/**
 * Checks that both codes are filled, shows the shared progress dialog and posts the staff check.
 * ConnectCallback closes the dialog and handles the reply.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final BossConnectionFragment fragment;

    public LoginClickListener(BossConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.bossCode = fragment.bossCodeInput.getText().toString();
        fragment.staffCode = fragment.staffCodeInput.getText().toString();
        boolean gotErrors = false;

        // Only the first empty field is flagged. The staff code is checked only when the boss code
        // is filled.
        if(fragment.bossCode.isEmpty()) {
            fragment.bossCodeInput.setError(fragment.context.getResources().getString(R.string.error_fill_this));
            gotErrors = true;
            Toast.makeText(fragment.context, fragment.context.getResources().getString(R.string.error_fill_all), Toast.LENGTH_LONG).show();
        } else if(fragment.staffCode.isEmpty()) {
            fragment.staffCodeInput.setError(fragment.context.getResources().getString(R.string.error_fill_this));
            gotErrors = true;
            Toast.makeText(fragment.context, fragment.context.getResources().getString(R.string.error_fill_all), Toast.LENGTH_LONG).show();
        }

        if(gotErrors) return;

        // Stored in the same static field that ConnectCallback reads and dismisses when the reply
        // arrives.
        d.c.b.c.a.b = ProgressDialog.show(
                fragment.context,
                "",
                fragment.context.getResources().getString(R.string.checking_boss_connection),
                true
        );

        Context context = fragment.context;
        String bossCode = fragment.bossCode;
        String staffCode = fragment.staffCode;
        ConnectCallback callback = new ConnectCallback(fragment);
        JSONObject request = new JSONObject();
        // A JSONException here is only logged, and the request is still sent.
        try {
            request.accumulate("pr", "check_staff");
            request.accumulate("ac", bossCode);
            request.accumulate("st", staffCode);
            request.accumulate("ky", "st");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        d.c.b.c.a.b(context, request);
        Log.d("HYST", "request " + request.optString("pr"));
        // 1: POST
        d.a.b.x.g_2 jsonRequest = new d.a.b.x.g_2(1, "https://api.example/st/api/", request,
                new ApiResponseListener(callback), new ApiErrorListener(callback));
        // Both the response and the error listener are built around the same callback, so the
        // dialog is closed on either path.
        ApiRequestQueue.getInstance(context).addToQueue(jsonRequest);
    }
}
