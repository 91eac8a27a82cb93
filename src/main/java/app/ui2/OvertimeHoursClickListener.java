/*
 * Shows a dialog that breaks overtime down by day category. The four hour totals and their
 * multipliers are fixed when the listener is built. On click it sums the raw hours, sums the
 * multiplied hours, and fills a ListView through a SimpleAdapter with one row each for weekdays,
 * Saturday, Sunday and national holidays. All durations are formatted by AppUtils.formatDuration
 * with the owner's context.
 */
package app.ui2;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui.dialogs.AppUtils;
import app.util.Strings;
import net.welvivan.shifttracking.R;

public final class OvertimeHoursClickListener implements View.OnClickListener {
    public final StatsFragment owner;
    public final long weekdayHours;
    public final long saturdayHours;
    public final long sundayHours;
    public final long holidayHours;
    public final float weekdayMultiplier;
    public final float saturdayMultiplier;
    public final float sundayMultiplier;
    public final float holidayMultiplier;

    @Override
    public final void onClick(View v) {
        StatsFragment owner = this.owner;
        Dialog dialog = new Dialog(owner.context);
        // Must come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_tab_stats_om_list);
        // Attributes are copied from the dialog's window into a fresh params object, resized, and
        // applied only after show(); without a window nothing is copied, but the width and height
        // still apply.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            Strings.copyWindowAttributes(dialog, params);
        }
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT: the dialog fills the screen width and is as
        // tall as its content.
        params.width = -1;
        params.height = -2;
        dialog.show();
        dialog.getWindow().setAttributes(params);
        // The cancel button closes the dialog through DialogDismissListener.
        dialog.findViewById(R.id.cancel_dialog).setOnClickListener(new DialogDismissListener(dialog));
        ((TextView) dialog.findViewById(R.id.om_title)).setText(R.string.overtime_hours);
        ((TextView) dialog.findViewById(R.id.om_hours_sum)).setText(AppUtils.getInstance().formatDuration(
                weekdayHours + saturdayHours + sundayHours + holidayHours, "-", owner.context));
        TextView multipliedSumView = (TextView) dialog.findViewById(R.id.om_multiplied_hours_sum);
        AppUtils utils = AppUtils.getInstance();
        // Each product is a float. The total truncates their sum to a long once, while each row
        // truncates its own product, so the rows can differ from the total. For example, values 1
        // and 1 with multiplier 1.5 give 1.5 each: the rows show 1 and 1, and the total shows 3.
        float weekdayMultiplied = weekdayHours * weekdayMultiplier;
        float saturdayMultiplied = saturdayHours * saturdayMultiplier;
        float sundayMultiplied = sundayHours * sundayMultiplier;
        float holidayMultiplied = holidayHours * holidayMultiplier;
        multipliedSumView.setText(utils.formatDuration(
                (long) (weekdayMultiplied + saturdayMultiplied + sundayMultiplied + holidayMultiplied), "-", owner.context));

        // One row per day category: label, hours, multiplier and multiplied hours.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        HashMap<String, String> weekdays = new HashMap<>();
        // The chained Strings helpers are handed this row map with the keys om_date, om_hours and
        // om_multiplier; the outer put then stores the formatted multiplied duration under
        // om_multiplied_hours. The four keys must match the from-array of the adapter below.
        weekdays.put("om_multiplied_hours",
                Strings.putHoursAndMultiplier(weekdays, "om_hours",
                        Strings.putLabel(owner, R.string.weekdays, weekdays, "om_date").formatDuration(weekdayHours, "-", owner.context),
                        weekdayMultiplier, "om_multiplier").formatDuration((long) weekdayMultiplied, "-", owner.context));
        list.add(weekdays);
        HashMap<String, String> saturday = new HashMap<>();
        saturday.put("om_multiplied_hours",
                Strings.putHoursAndMultiplier(saturday, "om_hours",
                        Strings.putLabel(owner, R.string.saturday, saturday, "om_date").formatDuration(saturdayHours, "-", owner.context),
                        saturdayMultiplier, "om_multiplier").formatDuration((long) saturdayMultiplied, "-", owner.context));
        list.add(saturday);
        HashMap<String, String> sunday = new HashMap<>();
        sunday.put("om_multiplied_hours",
                Strings.putHoursAndMultiplier(sunday, "om_hours",
                        Strings.putLabel(owner, R.string.sunday, sunday, "om_date").formatDuration(sundayHours, "-", owner.context),
                        sundayMultiplier, "om_multiplier").formatDuration((long) sundayMultiplied, "-", owner.context));
        list.add(sunday);
        HashMap<String, String> holidays = new HashMap<>();
        holidays.put("om_multiplied_hours",
                Strings.putHoursAndMultiplier(holidays, "om_hours",
                        Strings.putLabel(owner, R.string.national_holidays, holidays, "om_date").formatDuration(holidayHours, "-", owner.context),
                        holidayMultiplier, "om_multiplier").formatDuration((long) holidayMultiplied, "-", owner.context));
        list.add(holidays);
        // The from-keys and to-ids pair up by index, so each key's value is shown in the list item
        // view with the matching id.
        SimpleAdapter adapter = new SimpleAdapter(owner.context, list, R.layout.fragment_tab_stats_om_list_item,
                new String[]{"om_date", "om_hours", "om_multiplier", "om_multiplied_hours"},
                new int[]{R.id.om_date, R.id.om_hours, R.id.om_multiplier, R.id.om_multiplied_hours});
        ((ListView) dialog.findViewById(R.id.listview_records)).setAdapter(adapter);
    }

    public OvertimeHoursClickListener(StatsFragment statsFragment, long weekdayHours, long saturdayHours, long sundayHours, long holidayHours, float weekdayMultiplier, float saturdayMultiplier, float sundayMultiplier, float holidayMultiplier) {
        this.owner = statsFragment;
        this.weekdayHours = weekdayHours;
        this.saturdayHours = saturdayHours;
        this.sundayHours = sundayHours;
        this.holidayHours = holidayHours;
        this.weekdayMultiplier = weekdayMultiplier;
        this.saturdayMultiplier = saturdayMultiplier;
        this.sundayMultiplier = sundayMultiplier;
        this.holidayMultiplier = holidayMultiplier;
    }
}
