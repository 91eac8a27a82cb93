/*
 * Binds a list of scanned Wi-Fi networks and marks the ones already chosen. getView inflates the
 * row layout if needed, lets SimpleAdapter fill it, and then resets the name to the enabled "add"
 * look. A name matching a saved Wi-Fi trigger is then dimmed, given the added icon and disabled. A
 * name in the fragment's addedTriggerNames gets the added icon and is enabled.
 */
package app.ui2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;

import app.shift.store.Trigger;
import net.welvivan.shifttracking.R;

public class WifiNetworkAdapter extends SimpleAdapter {

    public final TriggerOptionsFragment parent;
    public final LayoutInflater inflater;

    public WifiNetworkAdapter(TriggerOptionsFragment parent, Context context,
                              List data, int resource,
                              String[] from, int[] to, LayoutInflater inflater) {
        super(context, data, resource, from, to);
        this.parent = parent;
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Handing SimpleAdapter an already inflated view makes it bind into that view rather than
        // inflate its own resource.
        View rootView = convertView;

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_opt_triggers_wifi_list_item,
                    parent, false);
        }

        View v = super.getView(position, rootView, parent);

        TextView networkName = v.findViewById(R.id.row_name);

        // The reset runs on every call, so a recycled row cannot keep the disabled look from the
        // network it showed before.
        networkName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_box, 0, 0, 0);
        // this.parent is the fragment here, because the parameter named parent is the list's
        // ViewGroup.
        networkName.setTextColor(this.parent.requireContext().getColor(R.color.colorTextDark));
        networkName.setEnabled(true);

        for (Trigger wifiTriggers : this.parent.wifiTriggers) {
            if (wifiTriggers.value1.equals(networkName.getText().toString())) {
                Log.d("HYST", "triggersWifi found " + wifiTriggers.value1);
                networkName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_added, 0, 0, 0);
                networkName.setTextColor(this.parent.requireContext().getColor(R.color.colorTextLight));
                networkName.setEnabled(false);
                break;
            }
        }

        // This loop runs after the saved-trigger loop. A name found in both ends up enabled with
        // the added icon but keeps the light text colour set above.
        for (String addedTriggerName : this.parent.addedTriggerNames) {
            if (addedTriggerName.equals(networkName.getText().toString())) {
                Log.d("HYST", "addNewTriggers found " + addedTriggerName);
                networkName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_added, 0, 0, 0);
                networkName.setEnabled(true);
                break;
            }
        }

        return v;
    }

}
