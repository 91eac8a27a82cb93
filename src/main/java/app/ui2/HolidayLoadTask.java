/*
 * Runnable posted on the stats fragment's loadHandler that fills a TextView with national holidays
 * for the country held in AppUtils. It reuses the fragment's HolidayProvider or replaces it when
 * the country differs, loads the list, then renders each JSON entry as a formatted date over a
 * bold name in HTML. It also writes the count to the holidays label and to AppUtils.holidayCount.
 * When no list is available it reposts itself and tries again later.
 */
package app.ui2;

import android.text.Html;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import app.ui.dialogs.AppUtils;
import app.ui.dialogs.HolidayProvider;
import net.welvivan.shifttracking.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolidayLoadTask implements Runnable {
    public final StatsFragment owner;
    public final TextView textView;

    public HolidayLoadTask(StatsFragment owner, TextView textView) {
        this.owner = owner;
        this.textView = textView;
    }

    @Override
    public void run() {
        JSONArray holidays = null;

        // Holidays are only loaded once entries are available; otherwise retry later.
        if (!AppUtils.getInstance().country.isEmpty()) {
            // The fragment's provider was made with the country known then; a country found later gets a new one.
            HolidayProvider holidayProvider = AppUtils.getInstance().country.equals(this.owner.holidayChecker.country) ? this.owner.holidayChecker : (this.owner.holidayChecker = new HolidayProvider(this.owner.context, AppUtils.getInstance().country));
            holidayProvider.loadHolidays(true);
            holidays = holidayProvider.holidays;
        }

        if (holidays != null) {
            this.textView.setText(this.owner.context.getString(R.string.please_wait));
            // The count beside the label follows the list that is shown.
            AppUtils.getInstance().holidayCount = holidays.length();
            ((TextView) this.owner.rootView.findViewById(R.id.holidays)).setText(this.owner.context.getString(R.string.national_holidays) + " (" + holidays.length() + ")");

            // Build output from JSON.
            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < holidays.length(); i++) {
                try {
                    // The separator goes before every entry but the first, so the output has no
                    // leading blank lines.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append("<br /><br />");
                    }

                    JSONObject row = holidays.getJSONObject(i);

                    // "d" holds epoch milliseconds as a string; when it is empty, the entry shows
                    // only its bold name "n". Dates use DateFormat's full style in the device
                    // locale.
                    String timestamp = row.getString("d");
                    if (!timestamp.isEmpty()) {
                        Date timestampDate = new Date(Long.parseLong(timestamp));
                        stringBuilder.append(DateFormat.getDateInstance(0).format(timestampDate));
                    }
                    stringBuilder.append("<br /><b>")
                            .append(row.getString("n"))
                            .append("</b>");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Set output.
            this.textView.setText(
                    Html.fromHtml(stringBuilder.toString().trim())
            );
        } else {
            // Reposts this same task after 20 000 ms, so it keeps retrying on the handler until a
            // country is known and the provider yields a list.
            this.owner.loadHandler.postDelayed(this, 20000L);
        }
    }
}
