package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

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
        // gps_choose_location_exp string goes to o and no prompt opens.
        if (fragment.selectedLocation == null) {
            Context context = fragment.context;
            d.a.a.a.a.o(context, R.string.gps_choose_location_exp, context, 0);
        } else {
            // The prompt is inflated with a null parent, so layout params on its root element are
            // not applied.
            View promptView = LayoutInflater.from(fragment.context).inflate(R.layout.fragment_opt_trigger_maps_name_prompt, null);
            c.b.c.i.a builder = new c.b.c.i.a(fragment.context);
            builder.f(promptView);
            EditText nameInput = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
            builder.a.n = false;
            builder.d(R.string.ok, new LocationNameConfirmListener(fragment, nameInput));
            builder.b(R.string.cancel, null);
            builder.a().show();
        }
    }
}
