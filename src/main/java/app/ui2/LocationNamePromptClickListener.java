/*
 * Asks for a name for the location selected on the map, or shows a toast when nothing is selected
 * yet. The prompt cannot be cancelled by back or an outside tap, only by its buttons. OK hands the
 * fragment and the name field to SaveTriggerListener, and Cancel only closes the dialog.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.util.Strings;
import net.welvivan.shifttracking.R;

public final class LocationNamePromptClickListener implements View.OnClickListener {
    public final MapFragment fragment;

    public LocationNamePromptClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        MapFragment fragment = this.fragment;
        // A name can only be entered once a location is selected. Otherwise the
        // gps_choose_location_exp string is shown as a toast and no prompt opens.
        if (fragment.selectedLatLng == null) {
            Context context = fragment.context;
            Strings.showToast(context, R.string.gps_choose_location_exp, context, Toast.LENGTH_SHORT);
        } else {
            // Inflated with a null parent because the dialog supplies the container when setView
            // attaches it.
            View promptView = LayoutInflater.from(fragment.context).inflate(R.layout.fragment_opt_trigger_maps_name_prompt, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
            builder.setView(promptView);
            EditText nameInput = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
            builder.setCancelable(false);
            // SaveTriggerListener is given the EditText itself, not its text, which is still empty
            // at this point.
            builder.setPositiveButton(R.string.ok, new SaveTriggerListener(fragment, nameInput));
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        }
    }
}
