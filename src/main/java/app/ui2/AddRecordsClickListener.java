/*
 * Lets the user add records for the shown month's days that have none yet, in a dialog listing one
 * editable row per missing day. onClick copies the month from fragment.calendar, builds a map for
 * each day without a stored shift, and prefills start and end times from the weekday's
 * preferences. The same rows list object is passed to the all-days switch listener, the save
 * listener and the list adapter.
 */
package app.ui2;

import android.app.Dialog;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import net.welvivan.shifttracking.R;

import app.ui.dialogs.AppUtils;
import app.ui.dialogs.HolidayProvider;
import app.util.PreferenceUtils;

public final class AddRecordsClickListener implements View.OnClickListener {
    public final HistoryFragment fragment;

    public AddRecordsClickListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is built fresh on every click, so rows always reflect the store at the moment
        // of the click.
        Dialog dialog = new Dialog(fragment.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_tab_history_add_list);
        // The window attributes are copied, widened to the full screen width and kept at content
        // height. They are applied after show(), once the dialog's window is in use.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            params.copyFrom(dialog.getWindow().getAttributes());
        }
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(params);

        ListView listView = dialog.findViewById(R.id.add_records);
        Calendar calendar = Calendar.getInstance();
        // The month is copied so that stepping through its days leaves fragment.calendar
        // unchanged.
        calendar.setTimeInMillis(fragment.calendar.getTimeInMillis());
        // Each day is asked about at its start, as Shift.setActive does.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
        // getActualMaximum gives the real month length, so the loop runs 28 to 31 times and
        // setting DAY_OF_MONTH never rolls into the next month.
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        HolidayProvider holidays = new HolidayProvider(fragment.context, AppUtils.getInstance().country);
        ArrayList rows = new ArrayList<>();

        // one row for every day of the month that has no record yet
        for (int day = 1; day <= daysInMonth; day++) {
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // The "yyyy-MM-dd" form is the key findShift looks records up by, and it is stored as
            // "date_db" for the save step.
            String dateDb = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
            if (fragment.historyStore.findShift(dateDb) == null) {
                int dayIndex = AppUtils.getInstance().getDayIndex(calendar.getTime());
                // A weekday counts as working only when its "active" preference is exactly "1". A
                // missing or other value leaves the day inactive.
                boolean active = "1".equals(PreferenceUtils.getString(fragment.context, "active" + dayIndex));
                if (active) {
                    // A working weekday that HolidayProvider reports as a holiday for the
                    // configured country is treated as inactive.
                    active = !holidays.isHoliday(calendar.getTime());
                }
                HashMap<String, String> row = new HashMap<>();
                row.put("date_db", dateDb);
                // Every new row starts unselected. The all-days switch or the row's own switch
                // sets "active" to "1".
                row.put("active", "0");
                row.put("date", (String) DateFormat.format("dd EEE", calendar.getTime()));
                // Inactive days show "-" instead of a time, and the "_changed" flags start at "0"
                // so no edit is assumed yet.
                row.put("work_start", active ? PreferenceUtils.getString(fragment.context, "start" + dayIndex) : "-");
                row.put("work_start_changed", "0");
                row.put("work_end", active ? PreferenceUtils.getString(fragment.context, "end" + dayIndex) : "-");
                row.put("work_end_changed", "0");
                row.put("note", "");
                rows.add(row);
            }
        }

        ((SwitchMaterial) dialog.findViewById(R.id.all_days_active)).setOnCheckedChangeListener(new AllDaysCheckedListener(listView, rows));
        dialog.findViewById(R.id.cancel).setOnClickListener(new DialogCloseListener(dialog));
        dialog.findViewById(R.id.save).setOnClickListener(new AddDaysClickListener(fragment, rows, dialog));
        listView.setAdapter(new ShiftDayAdapter(fragment, fragment.context, rows, R.layout.fragment_tab_history_add_list_item,
                new String[]{"date", "work_start", "work_end", "note"},
                new int[]{R.id.date, R.id.work_start, R.id.work_end, R.id.notes}, rows));
    }
}
