/*
 * Shows one month of saved shifts as a list, with a month label, next and previous buttons, and
 * add and fast-edit buttons. onViewCreated resets the calendar to now, and then
 * refreshDateAndRecords writes the label and calls loadRecords. loadRecords queries the month from
 * ShiftDatabaseHelper and turns each Shift into a string map. It binds the maps through an adapter
 * whose getView reads both the map list and the records field by the same position. onResume
 * repeats the refresh, so the list is reloaded from the database each time the fragment returns.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.ui.dialogs.AppUtils;
import app.util.PreferenceUtils;
import net.welvivan.shifttracking.R;

public class HistoryFragment extends Fragment {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Set in onAttach, or from getActivity() while it is still null. The database helper, the
     * preference read, the adapters and every colour lookup depend on it.
     */
    public Context context;
    /**
     * This is the AppUtils instance's calendar object itself, so every holder of that reference
     * sees the same month. It decides which month loadRecords queries and what the label shows.
     */
    public Calendar calendar;
    public TextView dateLabel;
    public ShiftDatabaseHelper historyStore;
    /**
     * When non-null, loadRecords restores the list's scroll position from it after setting the
     * adapter and then sets it to null, so it applies to one reload only.
     */
    public Parcelable savedListState = null;
    /**
     * Replaced on every loadRecords. getView indexes it with the same position as the rows list,
     * so both must keep the same order and length.
     */
    public ArrayList<Shift> records = new ArrayList<>();
    /**
     * Kept from onViewCreated. If refreshDateAndRecords runs while it is still null, the lookup
     * throws and nothing is loaded.
     */
    public View rootView;

    /**
     * Falls back to getActivity() when no context is stored yet. If that also gives null, nothing is
     * refreshed.
     */
    public static void ensureContextAndRefresh(HistoryFragment fragment) {
        if (fragment.context == null) {
            fragment.context = fragment.getActivity();
        }
        if (fragment.context != null) {
            fragment.refreshDateAndRecords();
        }
    }

    /**
     * Walks the view tree depth first and sets every SwitchMaterial found to isChecked. A
     * ViewGroup is only descended into and is never checked itself. An exception is printed and
     * swallowed by the call where it arises.
     */
    public static void setSwitchesChecked(View v, boolean isChecked) {
        View view = v;
        try {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    setSwitchesChecked(viewGroup.getChildAt(i), isChecked);
                }
            } else if (view instanceof SwitchMaterial) {
                ((SwitchMaterial) view).setChecked(isChecked);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context cc) {
        this.context = cc;
        super.onAttach(cc);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_history, container, false);
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so changes made in the database while the user was away appear
        // on return. On the first resume this repeats the load already done in onViewCreated.
        super.onResume();
        ensureContextAndRefresh(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (this.context == null) {
            this.context = getActivity();
        }
        this.rootView = view;
        // Built from context, so context must be set by this point.
        this.historyStore = new ShiftDatabaseHelper(this.context);
        Calendar calendar2 = AppUtils.getInstance().calendar;
        // Resets the shared calendar to the current time, so each new view starts on the current
        // month and a month chosen earlier is lost.
        this.calendar = calendar2;
        calendar2.setTimeInMillis(System.currentTimeMillis());
        this.dateLabel = (TextView) this.rootView.findViewById(R.id.list_date_str);
        // Loads before the click listeners exist, so the first list is shown before any month
        // change is possible.
        refreshDateAndRecords();
        this.dateLabel.setOnClickListener(new MonthYearPickerClickListener(this));
        this.rootView.findViewById(R.id.list_date_next).setOnClickListener(new NextMonthClickListener(this));
        this.rootView.findViewById(R.id.list_date_prev).setOnClickListener(new PrevMonthClickListener(this));
        this.rootView.findViewById(R.id.fab_history_add).setOnClickListener(new AddRecordsClickListener(this));
        this.rootView.findViewById(R.id.fab_history_fast_edit).setOnClickListener(new FastEditClickListener(this));
    }

    public final void loadRecords() {
        String overtime;
        // Only the stored value "1" asks the query for reverse order. Any other value keeps the
        // default order.
        boolean isReverseOrder = "1".equals(PreferenceUtils.getString(this.context, "history_order"));
        AppUtils utils = AppUtils.getInstance();
        Calendar calendar2 = this.calendar;
        // The query spans the whole month holding the calendar's date, from getMonthStart to
        // getMonthEnd.
        this.records = this.historyStore.queryShifts(utils.getMonthStart(calendar2), AppUtils.getInstance().getMonthEnd(calendar2), isReverseOrder);
        final ArrayList<Map<String, String>> rows = new ArrayList<>();
        Iterator it = this.records.iterator();
        while (it.hasNext()) {
            Shift record2 = (Shift) it.next();
            long totalExtra2 = record2.getExtraMillis();
            long totalMissing2 = record2.getMissingMillis();
            // Extra time takes precedence over missing time. A shift with both shows only "+"
            // followed by formatExtra, and a shift with neither shows "-".
            if (totalExtra2 > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("+");
                overtime = sb.append(record2.formatExtra()).toString();
            } else if (totalMissing2 > 0) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("-");
                overtime = sb2.append(record2.formatMissing()).toString();
            } else {
                overtime = "-";
            }
            Map<String, String> itemMap = new HashMap<>();
            String dayName = "-";
            SimpleDateFormat dayName2 = new SimpleDateFormat("EEE", Locale.getDefault());
            // A record without a date shows "-" as its weekday name.
            if (record2.date != null) {
                dayName = dayName2.format(record2.date);
            }
            itemMap.put("day_name", dayName);
            // Kept in the map even though it is not bound below, because getView takes its last
            // two characters for the day icon.
            itemMap.put("date", record2.getDayKey());
            itemMap.put("work_start", record2.workStart);
            itemMap.put("work_start_trigger", record2.workStartTrigger);
            itemMap.put("work_end", record2.workEnd);
            itemMap.put("work_end_trigger", record2.workEndTrigger);
            itemMap.put("work_time", record2.formatWorked());
            itemMap.put("overtime", overtime);
            rows.add(itemMap);
        }
        ListView listView = (ListView) this.rootView.findViewById(R.id.history_records);
        final ListView listView2 = listView;
        // SimpleAdapter binds only these five keys, pairing them by index with the view ids. The
        // date and trigger keys stay in the maps unbound.
        SimpleAdapter simpleAdapter2 = new RecordRowHolder(this, rows, R.layout.fragment_tab_history_list_item, new String[]{"day_name", "work_start", "work_end", "work_time", "overtime"}, new int[]{R.id.day_name, R.id.work_start, R.id.work_end, R.id.work_time, R.id.overtime}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                final Map<String, String> data = (Map) rows.get(position);
                // The record is taken from the records field at the same position as the map. The
                // listeners and colours below use the record, not the map.
                final Shift record = (Shift) HistoryFragment.this.records.get(position);
                final TextView startText = (TextView) row.findViewById(R.id.work_start);
                final TextView endText = (TextView) row.findViewById(R.id.work_end);
                final TextView timeText = (TextView) row.findViewById(R.id.work_time);
                final TextView overtimeText = (TextView) row.findViewById(R.id.overtime);
                TextView noteText = (TextView) row.findViewById(R.id.note);
                TextView icon = (TextView) row.findViewById(R.id.day_icon);
                // last two characters of the date: the day of month
                icon.setText(((String) data.get("date")).substring(((String) data.get("date")).length() - 2));
                // Active records get the blue icon and the first row background, and inactive ones
                // get the grey icon and the second background.
                if (record.active) {
                    icon.setBackgroundResource(R.drawable.bg_blue_circle);
                    row.setBackgroundResource(R.drawable.bg_listview);
                } else {
                    icon.setBackgroundResource(R.drawable.bg_gray_circle);
                    row.setBackgroundResource(R.drawable.bg_listview2);
                }
                // When workStartTrigger is "3", the start, worked time and overtime text are
                // rewritten from the record and the start is painted colorDelete. The overtime
                // text follows the same rule used when the rows were built. The end check below
                // does the same for the end.
                if ("3".equals(record.workStartTrigger)) {
                    startText.setText(record.workStart);
                    timeText.setText(record.formatWorked());
                    long totalExtra = record.getExtraMillis();
                    long totalMissing = record.getMissingMillis();
                    String overtime = "-";
                    if (totalExtra > 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("+");
                        overtime = sb.append(record.formatExtra()).toString();
                    } else if (totalMissing > 0) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("-");
                        overtime = sb2.append(record.formatMissing()).toString();
                    }
                    overtimeText.setText(overtime);
                    startText.setTextColor(HistoryFragment.this.context.getResources().getColor(R.color.colorDelete));
                } else {
                    // Both branches set a colour because a recycled row may still carry the
                    // previous record's red.
                    startText.setTextColor(HistoryFragment.this.context.getResources().getColor(R.color.colorTextDark));
                }
                if ("3".equals(record.workEndTrigger)) {
                    endText.setText(record.workEnd);
                    long totalExtra2 = record.getExtraMillis();
                    long totalMissing2 = record.getMissingMillis();
                    String overtime2 = "-";
                    if (totalExtra2 > 0) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("+");
                        overtime2 = sb3.append(record.formatExtra()).toString();
                    } else if (totalMissing2 > 0) {
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append("-");
                        overtime2 = sb4.append(record.formatMissing()).toString();
                    }
                    overtimeText.setText(overtime2);
                    timeText.setText(record.formatWorked());
                    endText.setTextColor(HistoryFragment.this.context.getResources().getColor(R.color.colorDelete));
                } else {
                    endText.setTextColor(HistoryFragment.this.context.getResources().getColor(R.color.colorTextDark));
                }
                // notes must not be null. GONE, so a row with an empty note or "-" gives the
                // panel no space.
                if (record.notes.isEmpty() || "-".equals(record.notes)) {
                    row.findViewById(R.id.note_panel).setVisibility(View.GONE);
                } else {
                    noteText.setText(record.notes);
                    row.findViewById(R.id.note_panel).setVisibility(View.VISIBLE);
                }
                // New listeners are made on every bind so that they refer to this row's record and
                // views and not to those of a recycled row.
                startText.setOnClickListener(new TimePickerClickListener(this, startText, record, timeText, overtimeText));
                endText.setOnClickListener(new ChangeTimeClickListener(this, endText, record, timeText, overtimeText));
                row.findViewById(R.id.edit_times).setOnClickListener(new EditTimesClickListener(this, row, startText, endText, record, listView2, noteText));
                return row;
            }
        };
        listView.setAdapter(simpleAdapter2);
        // Restoring after setAdapter puts the list back where it was scrolled. Clearing the state
        // stops later reloads from jumping back.
        if (this.savedListState != null) {
            listView2.onRestoreInstanceState(this.savedListState);
            this.savedListState = null;
        }
    }

    /**
     * Fills calendar and dateLabel lazily when called before onViewCreated, for example through
     * ensureContextAndRefresh. If rootView is still null, the lookup throws and the method returns
     * without loading.
     */
    public final void refreshDateAndRecords() {
        if (this.calendar == null) {
            Calendar calendar2 = AppUtils.getInstance().calendar;
            this.calendar = calendar2;
            calendar2.setTimeInMillis(System.currentTimeMillis());
        }
        if (this.dateLabel == null) {
            try {
                this.dateLabel = (TextView) this.rootView.findViewById(R.id.list_date_str);
            } catch (Exception e) {
                return;
            }
        }
        // Gives the abbreviated month name and the four-digit year, in the default locale.
        this.dateLabel.setText(DateFormat.format("MMM yyyy", this.calendar.getTime()));
        loadRecords();
    }

    /**
     * The month list's adapter: binds one saved day per row. Its row listeners reach the fragment
     * through historyFragment.
     */
    public static class RecordRowHolder extends SimpleAdapter {
        public final HistoryFragment historyFragment;

        public RecordRowHolder(HistoryFragment historyFragment, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            // super receives historyFragment.context, so the fragment's context must be set before
            // an instance is built.
            super(historyFragment.context, data, resource, from, to);
            this.historyFragment = historyFragment;
        }
    }

    /**
     * Accepts an edit only if the text with the typed text in place reads as HHmm within range.
     * The first two digits are the hour (0-23) and the rest are the minute (0-59). "7" and "0830"
     * pass, but "2400", "0875" and anything that is not a number are rejected. Returning null
     * keeps the edit; "" drops it.
     */
    public static class TimeRangeFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Builds the text as it would read after the edit: the part before the replaced
                // range, then the typed text, then the rest. For example, dest "08" with "3" typed
                // at the end gives "083", which is hour 8 and minute 3, and is kept.
                String newVal = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                int minute = 0;
                // With more than two characters, only the first two are the hour and all the rest
                // is the minute. For example, "08301" gives minute 301 and is rejected.
                int hour = newVal.length() > 2 ? Integer.parseInt(newVal.substring(0, 2)) : Integer.parseInt(newVal);
                if (newVal.length() > 2) {
                    minute = Integer.parseInt(newVal.substring(2));
                }
                if (hour > 23 || hour < 0 || minute > 59 || minute < 0) {
                    return "";
                }
                return null;
            } catch (Exception e) {
                return "";
            }
        }
    }
}
