/*
 * Shows a dialog that splits missing hours into weekday, Saturday, Sunday and holiday rows. The
 * four durations and four rates are fixed when the listener is built. On click it shows the plain
 * total, the total with each duration multiplied by its rate, and a four-row list. Each row holds
 * a label, the duration, the rate and the weighted duration. Durations are formatted by
 * AppUtils.formatDuration with "-" as its second argument.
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

public final class MissingHoursClickListener implements View.OnClickListener {
    public final StatsFragment fragment;
    /**
     * Missing durations per day category, in the unit formatDuration expects; each pairs with the
     * rate of the same category.
     */
    public final long weekdayMissing;
    public final long saturdayMissing;
    public final long sundayMissing;
    public final long holidayMissing;
    /**
     * Multipliers applied to the duration of the same category for the weighted figures.
     */
    public final float weekdayRate;
    public final float saturdayRate;
    public final float sundayRate;
    public final float holidayRate;

    @Override
    public final void onClick(View view) {
        StatsFragment fragment = this.fragment;
        long weekdayMissing = this.weekdayMissing;
        long saturdayMissing = this.saturdayMissing;
        long sundayMissing = this.sundayMissing;
        long holidayMissing = this.holidayMissing;
        float weekdayRate = this.weekdayRate;
        float saturdayRate = this.saturdayRate;
        float sundayRate = this.sundayRate;
        float holidayRate = this.holidayRate;
        Dialog dialog = new Dialog(fragment.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_tab_stats_om_list);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            Strings.copyWindowAttributes(dialog, params);
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the screen width and is
        // as tall as its content.
        params.width = -1;
        params.height = -2;
        dialog.show();
        dialog.getWindow().setAttributes(params);
        dialog.findViewById(R.id.cancel_dialog).setOnClickListener(new DialogCloseListener(dialog));
        ((TextView) dialog.findViewById(R.id.om_title)).setText(R.string.missing_hours);
        ((TextView) dialog.findViewById(R.id.om_hours_sum)).setText(AppUtils.getInstance()
                .formatDuration(weekdayMissing + saturdayMissing + sundayMissing + holidayMissing, "-", fragment.context));
        // The weighted total shown here sums the four products before converting.
        TextView multipliedSumText = (TextView) dialog.findViewById(R.id.om_multiplied_hours_sum);
        AppUtils utils = AppUtils.getInstance();
        // The products are computed in float. For example, a duration of 3600000 at rate 1.5 gives
        // 5400000.0.
        float weekdayWeighted = weekdayMissing * weekdayRate;
        float saturdayWeighted = saturdayMissing * saturdayRate;
        float sundayWeighted = sundayMissing * sundayRate;
        float holidayWeighted = holidayMissing * holidayRate;
        // The total sums the four floats and truncates once, while each row truncates its own
        // product. So the rows may not add up exactly to the total; for example, products 1.6 and
        // 1.6 give rows 1 and 1 but a total of 3.
        multipliedSumText.setText(utils.formatDuration(
                (long) (weekdayWeighted + saturdayWeighted + sundayWeighted + holidayWeighted), "-", fragment.context));
        // Rows are added in a fixed order: weekdays, Saturday, Sunday and holidays.
        ArrayList rows = new ArrayList<>();
        HashMap weekdayRow = new HashMap<>();
        // The chain fills one row. putLabel writes the label under om_date and returns the
        // formatter for the plain duration. putHoursAndMultiplier writes that duration under
        // om_hours and the rate under om_multiplier and returns the formatter for the weighted
        // duration. The weighted duration is stored under om_multiplied_hours.
        weekdayRow.put("om_multiplied_hours",
                Strings.putHoursAndMultiplier(weekdayRow, "om_hours",
                        Strings.putLabel(fragment, R.string.weekdays, weekdayRow, "om_date")
                                .formatDuration(weekdayMissing, "-", fragment.context),
                        weekdayRate, "om_multiplier")
                        .formatDuration((long) weekdayWeighted, "-", fragment.context));
        rows.add(weekdayRow);
        HashMap saturdayRow = new HashMap<>();
        saturdayRow.put("om_multiplied_hours",
                Strings.putHoursAndMultiplier(saturdayRow, "om_hours",
                        Strings.putLabel(fragment, R.string.saturday, saturdayRow, "om_date")
                                .formatDuration(saturdayMissing, "-", fragment.context),
                        saturdayRate, "om_multiplier")
                        .formatDuration((long) saturdayWeighted, "-", fragment.context));
        rows.add(saturdayRow);
        HashMap sundayRow = new HashMap<>();
        sundayRow.put("om_multiplied_hours",
                Strings.putHoursAndMultiplier(sundayRow, "om_hours",
                        Strings.putLabel(fragment, R.string.sunday, sundayRow, "om_date")
                                .formatDuration(sundayMissing, "-", fragment.context),
                        sundayRate, "om_multiplier")
                        .formatDuration((long) sundayWeighted, "-", fragment.context));
        rows.add(sundayRow);
        HashMap holidayRow = new HashMap<>();
        holidayRow.put("om_multiplied_hours",
                Strings.putHoursAndMultiplier(holidayRow, "om_hours",
                        Strings.putLabel(fragment, R.string.national_holidays, holidayRow, "om_date")
                                .formatDuration(holidayMissing, "-", fragment.context),
                        holidayRate, "om_multiplier")
                        .formatDuration((long) holidayWeighted, "-", fragment.context));
        rows.add(holidayRow);
        // The from keys and to ids pair by index, so their orders must match.
        SimpleAdapter adapter = new SimpleAdapter(fragment.context, rows, R.layout.fragment_tab_stats_om_list_item,
                new String[]{"om_date", "om_hours", "om_multiplier", "om_multiplied_hours"},
                new int[]{R.id.om_date, R.id.om_hours, R.id.om_multiplier, R.id.om_multiplied_hours});
        ((ListView) dialog.findViewById(R.id.listview_records)).setAdapter(adapter);
    }

    public MissingHoursClickListener(StatsFragment fragment, long weekdayMissing, long saturdayMissing,
            long sundayMissing, long holidayMissing, float weekdayRate, float saturdayRate, float sundayRate,
            float holidayRate) {
        this.fragment = fragment;
        this.weekdayMissing = weekdayMissing;
        this.saturdayMissing = saturdayMissing;
        this.sundayMissing = sundayMissing;
        this.holidayMissing = holidayMissing;
        this.weekdayRate = weekdayRate;
        this.saturdayRate = saturdayRate;
        this.sundayRate = sundayRate;
        this.holidayRate = holidayRate;
    }
}
