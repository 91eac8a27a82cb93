/*
 * Binds each list value to a TextView and marks values that match an existing Wi-Fi trigger. A
 * matching value gets the added icon and light text and is disabled. Any other value gets the add
 * icon and dark text and stays enabled.
 */
package app.ui2;

import android.util.Log;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.shift.store.Trigger;
import net.welvivan.shifttracking.R;

public final class TriggerViewBinder implements SimpleAdapter.ViewBinder {
    public final TriggerOptionsFragment fragment;

    public TriggerViewBinder(final TriggerOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean setViewValue(final View view, final Object data,
                                      final String textRepresentation) {
        try {
            // Returning false for any view that is not a TextView lets SimpleAdapter bind it in
            // its default way.
            if (view == null || !(view instanceof TextView)) {
                return false;
            }
            final TriggerOptionsFragment fragment = this.fragment;

            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_box, 0, 0, 0);
            ((TextView) view).setTextColor(fragment.requireContext().getColor(R.color.colorTextDark));
            view.setEnabled(true);
            for (final Trigger trigger : fragment.wifiTriggers) {
                Log.d("HYST", "trigger " + trigger.value1);
                // A match compares value1 with the data's string form; the first match ends the
                // loop.
                if (trigger.value1.equals(String.valueOf(data))) {
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_added, 0, 0, 0);
                    ((TextView) view).setTextColor(fragment.requireContext().getColor(R.color.colorTextLight));
                    view.setEnabled(false);
                    break;
                }
            }
            ((TextView) view).setText(String.valueOf(data));
            return true;
        } catch (final Exception ignored) {
            return false;
        }
    }
}
