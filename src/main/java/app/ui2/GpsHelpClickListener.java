package app.ui2;

import android.view.View;

import net.welvivan.shifttracking.R;

public final class GpsHelpClickListener implements View.OnClickListener {
    public final MapFragment fragment;

    /**
     * On each click, reads the location-help title and message strings and passes them, with the
     * OK label, to builder, which is made from the fragment's context.
     */
    @Override
    public final void onClick(View view) {
        MapFragment fragment = this.fragment;
        c.b.c.i.a builder = new c.b.c.i.a(fragment.context);
        String title = fragment.A().getString(R.string.gps_choose_location_help_title);
        builder.a.e = title;
        String message = fragment.A().getString(R.string.gps_choose_location_help_message);
        builder.a.g = message;
        builder.b(R.string.ok, null);
        builder.g();
    }

    public GpsHelpClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }
}
