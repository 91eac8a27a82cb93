/*
 * Validates the boss and staff codes typed into the connection screen, then sends a POST request
 * to check them. The codes are copied into the fragment, a progress dialog is stored in
 * PreferenceUtils.progressDialog, and ConnectCallback receives the outcome. ConnectCallback
 * dismisses that dialog and saves the codes.
 */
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
import app.network.api.ApiClient;
import app.network.api.ApiResponseListener;
import app.ui.dialogs.DatabaseHolder;
import app.util.PreferenceUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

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

        // Only the first empty field gets an error mark. An empty boss code hides a staff code
        // that is also empty until the next click.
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

        // The indeterminate progress dialog is kept in a static field, because ConnectCallback
        // dismisses it from there when the response arrives.
        PreferenceUtils.progressDialog = ProgressDialog.show(
                fragment.context,
                "",
                fragment.context.getResources().getString(R.string.checking_boss_connection),
                true
        );

        Context context = fragment.context;
        String bossCode = fragment.bossCode;
        String staffCode = fragment.staffCode;
        ConnectCallback callback = new ConnectCallback(fragment);
        // accumulate on a key not yet present behaves like put, so each key holds a single string.
        // A JSONException here is only printed and the request is still sent.
        JSONObject request = new JSONObject();
        try {
            request.accumulate("pr", "check_staff");
            request.accumulate("ac", bossCode);
            request.accumulate("st", staffCode);
            request.accumulate("ky", "st");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // ApiClient.completeRequest receives the body before the request object is built from it.
        ApiClient.completeRequest(context, request);
        Log.d("HYST", "request " + request.optString("pr"));
        // Both the response listener and the error listener wrap the same ConnectCallback, so
        // success and failure end in one handler.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, ApiClient.getApiUrl(context), request,
                new ApiResponseListener(callback), new ApiErrorListener(callback));
        DatabaseHolder.getInstance(context).addToQueue(jsonRequest);
    }
}
