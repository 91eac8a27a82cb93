/*
 * Opens a full-width list dialog for quick editing of the shifts in the fragment's current month.
 * Shifts are fetched from the history store for the month containing fragment.calendar. Each
 * becomes a string map with a display date, the times without colons or dashes, change flags set
 * to "0" and the note. FastEditListAdapter shows these maps. SaveConfirmClickListener gets the
 * same map list, so the save button sees edits made through the adapter; cancel only dismisses.
 */
package app.ui2;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.shift.store.Shift;
import app.ui.dialogs.AppUtils;
import app.util.Strings;
import net.welvivan.shifttracking.R;

public final class FastEditClickListener implements View.OnClickListener {
    public final HistoryFragment fragment;

    public FastEditClickListener(final HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final HistoryFragment fragment = this.fragment;
        final ArrayList<Shift> records = fragment.historyStore.getShifts(AppUtils.getInstance().getMonthStart(fragment.calendar), AppUtils.getInstance().getMonthEnd(fragment.calendar));
        // With no shifts in the month, a long toast is shown and no dialog is built.
        if (records.size() < 1) {
            Strings.showToast(fragment.context, R.string.fast_edit_no_records, fragment.context, Toast.LENGTH_LONG);
            return;
        }
        final Dialog dialog = new Dialog(fragment.context);
        // It must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_tab_history_fast_edit_list);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            Strings.copyWindowAttributes(dialog, params);
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full screen width, with height fitted to
        // the list.
        params.width = -1;
        params.height = -2;
        dialog.show();
        // The copied attributes with the new size are applied once the dialog is showing.
        dialog.getWindow().setAttributes(params);
        final ArrayList<Map<String, String>> adapterList = new ArrayList<>();
        for (final Shift row : records) {
            final Map<String, String> listItem = new HashMap<>();
            listItem.put("date_db", row.getDayKey());
            // Shows a two-digit day and a short weekday name in the default locale; a shift
            // without a date shows a dash.
            final SimpleDateFormat weekFormat = new SimpleDateFormat("dd EEE", Locale.getDefault());
            listItem.put("date", row.date != null ? weekFormat.format(row.date) : "-");
            // Times lose their separators, e.g. "08:30" becomes "0830", and a lone "-" placeholder
            // becomes an empty string.
            listItem.put("work_start", row.workStart.replace(":", "").replace("-", ""));
            listItem.put("work_start_changed", "0");
            listItem.put("work_end", row.workEnd.replace(":", "").replace("-", ""));
            listItem.put("work_end_changed", "0");
            // A dash note is the empty-note placeholder and is shown as blank.
            listItem.put("note", "-".equals(row.notes) ? "" : row.notes);
            adapterList.add(listItem);
        }
        dialog.findViewById(R.id.cancel).setOnClickListener(new DismissClickListener(dialog));
        dialog.findViewById(R.id.save).setOnClickListener(new SaveConfirmClickListener(fragment, adapterList, dialog));
        // The from/to arrays pair the date, start, end and note keys with the item views in that
        // order; the map list is also passed as the final argument.
        final FastEditListAdapter swipelistadapter = new FastEditListAdapter(fragment,
                fragment.context,
                adapterList,
                R.layout.fragment_tab_history_fast_edit_list_item,
                new String[]{"date", "work_start", "work_end", "note"},
                new int[]{R.id.date, R.id.work_start, R.id.work_end, R.id.notes},
                adapterList);
        ((ListView) dialog.findViewById(R.id.add_records)).setAdapter(swipelistadapter);
    }
}
