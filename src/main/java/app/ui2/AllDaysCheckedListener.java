/*
 * Acts on the add-records dialog's all-days switch by setting every row's switch and every row
 * map's "active" value at once. The rows are the same list the dialog's adapter and save listener
 * were given.
 */
package app.ui2;

import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public final class AllDaysCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final ListView listView;
    public final ArrayList rows;

    public AllDaysCheckedListener(ListView listView, ArrayList rows) {
        this.listView = listView;
        this.rows = rows;
    }

    @Override
    public final void onCheckedChanged(CompoundButton _view, boolean checked) {
        HistoryFragment.setSwitchesChecked(listView, checked);
        // The row maps are updated as well as the switch views, so the choice is kept in the data
        // and not only on screen: "1" when checked, "0" when not.
        for (Object _item : rows) { ((HashMap) _item).put("active", checked ? "1" : "0"); }
    }
}
