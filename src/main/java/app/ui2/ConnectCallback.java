/*
 * Handles the result of the connection check that LoginClickListener sends. It first closes the
 * progress dialog that the click stored in PreferenceUtils.progressDialog. It then reports an
 * unreachable server, an API error, or a success, and on success stores the codes and the staff
 * details in preferences.
 */
package app.ui2;

import android.app.ProgressDialog;
import android.widget.Toast;

import net.welvivan.shifttracking.R;

import org.json.JSONException;

import app.network.api.ApiResult;
import app.network.api.ApiResultListener;
import app.util.PreferenceUtils;

public final class ConnectCallback implements ApiResultListener {
    public final BossConnectionFragment host;

    public ConnectCallback(BossConnectionFragment host) {
        this.host = host;
    }

    @Override
    public final void onResult(ApiResult result) {
        // The progress dialog is shared through a static field, so it is cleared after dismissal
        // to keep a later result from dismissing it twice.
        ProgressDialog progressDialog = PreferenceUtils.progressDialog;
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the dialog is no longer attached to a window
            }
            PreferenceUtils.progressDialog = null;
        }
        // A null result is reported as an unreachable server, separately from a result that says
        // it failed.
        if (result == null) {
            Toast.makeText(host.context, host.context.getResources().getString(R.string.error_server_unreachable), Toast.LENGTH_LONG).show();
        } else if (result.success) {
            try {
                // If either key is missing, the JSONException is only printed. The fields keep
                // their earlier values, and those are what get shown and saved below.
                host.staffName = result.data.getString("name");
                host.staffStatus = result.data.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(host.context, host.staffName + ", " + host.context.getResources().getString(R.string.connection_established), Toast.LENGTH_LONG).show();
            // The boss and staff codes saved here are the ones LoginClickListener copied into the
            // fragment just before sending the request.
            PreferenceUtils.putString(host.context, "AP_AC", host.bossCode);
            PreferenceUtils.putString(host.context, "AP_ST", host.staffCode);
            PreferenceUtils.putString(host.context, "AP_ST_NAME", host.staffName);
            PreferenceUtils.putString(host.context, "AP_ST_STAT", host.staffStatus);
            host.showConnected();
        } else {
            Toast.makeText(host.context, host.context.getResources().getString(R.string.error) + " (" + result.error + ")", Toast.LENGTH_LONG).show();
        }
    }
}
