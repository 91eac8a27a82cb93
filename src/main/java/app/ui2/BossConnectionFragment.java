/*
 * Shows the boss/staff connection state taken from stored preferences and wires the buttons that
 * change it. onViewCreated must run before showConnected or showDisconnected, because it sets the
 * context, root view and codes those methods read. When both stored codes are non-empty, the
 * connected panel lists the codes and the staff name in bold. Otherwise the code entry panel is
 * shown. The change, cancel and connect clicks go to CancelVisibilityListener,
 * CancelCodesClickListener and LoginClickListener.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.PreferenceUtils;
import net.welvivan.shifttracking.R;

public class BossConnectionFragment extends Fragment {
    public Context context;
    public EditText bossCodeInput;
    public EditText staffCodeInput;
    public View rootView;
    public String bossCode;
    public String staffCode;
    public String staffName = "";
    public String staffStatus = "0";

    public final void showConnected() {
        rootView.findViewById(R.id.api_connect_panel).setVisibility(View.GONE);
        rootView.findViewById(R.id.api_connected_panel).setVisibility(View.VISIBLE);

        // Builds three "label: value" lines with the values in bold, separated by blank lines, and
        // renders them through Html.fromHtml into the detail text view.
        StringBuilder status = new StringBuilder("");
        status.append(context.getResources().getString(R.string.boss_code)).append(": <b>").append(bossCode).append("</b><br /><br />");
        status.append(context.getResources().getString(R.string.staff_code)).append(": <b>").append(staffCode).append("</b><br /><br />");
        status.append(context.getResources().getString(R.string.staff_name)).append(": <b>").append(staffName).append("</b>");
        ((TextView) rootView.findViewById(R.id.api_connected_detail)).setText(Html.fromHtml(status.toString()));
    }

    public final void showDisconnected() {
        rootView.findViewById(R.id.api_connect_panel).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.api_connected_panel).setVisibility(View.GONE);

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_opt_boss_connection_setup, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The context comes from the hosting activity at view creation; both show methods need it
        // for their resource strings.
        context = getActivity();

        rootView = view;
        bossCodeInput = view.findViewById(R.id.boss_code);
        staffCodeInput = view.findViewById(R.id.staff_code);

        // Codes, staff name and status come from the preference keys AP_AC, AP_ST, AP_ST_NAME and
        // AP_ST_STAT.
        bossCode = PreferenceUtils.getString(context, "AP_AC");
        staffCode = PreferenceUtils.getString(context, "AP_ST");
        staffName = PreferenceUtils.getString(context, "AP_ST_NAME");
        staffStatus = PreferenceUtils.getString(context, "AP_ST_STAT");

        bossCodeInput.setText("".equals(bossCode) ? "" : bossCode);
        staffCodeInput.setText("".equals(staffCode) ? "" : staffCode);

        Log.d("HYST", "bossCode " + bossCode);
        Log.d("HYST", "staffCode " + staffCode);

        // The connected view needs both codes non-empty; if either is empty the entry panel is
        // shown instead.
        if (!"".equals(bossCode) && !"".equals(staffCode)) {
            showConnected();
        } else {
            showDisconnected();
        }


        // The change-codes listener also gets the root view; the cancel and connect listeners get
        // only this fragment.
        view.findViewById(R.id.button_change_codes).setOnClickListener(new CancelVisibilityListener(this, view));
        view.findViewById(R.id.button_cancel).setOnClickListener(new CancelCodesClickListener(BossConnectionFragment.this));
        view.findViewById(R.id.button_connect).setOnClickListener(new LoginClickListener(BossConnectionFragment.this));

    }
}
