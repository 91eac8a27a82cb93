/*
 * Answers whether a date falls on a holiday for one country, using a JSON list cached in memory
 * and in data/holidays.tmp. loadHolidays fills the list from the file when the file was written in
 * the current year. Otherwise, if asked to download, it starts a HolidayFetchTask on a new thread,
 * which writes the file for a later load. translate sends text to the service at the translate_url
 * preference and returns the first translated string, or null.
 */
package app.ui.dialogs;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolidayProvider {

    public final Context context;
    public final String country;
    /**
     * This stays null until a file is parsed. Once it is set, loadHolidays does nothing, so a
     * newer file is not picked up by this object.
     */
    public JSONArray holidays = null;

    public HolidayProvider(Context context, String country) {
        this.context = context;
        this.country = country;
    }

    /**
     * load holiday information
     * if the tmp file is from another year it is deleted; with download set the data is fetched again
     */
    public final void loadHolidays(boolean download) {

        if (holidays == null) {
            File fileDirectory = null;
            String holidayJsonString = "";

            long holidayUpdateInterval = TimeUnit.DAYS.toMillis(30);

            fileDirectory = (context != null ? new File(context.getFilesDir(), "data") : null);
            if (fileDirectory != null)
                if (!fileDirectory.exists()) {
                    fileDirectory.mkdirs();
                }

            if(fileDirectory != null) {
                File tmpHolidays = new File(fileDirectory, "holidays.tmp");

                // holiday file available ?
                if(tmpHolidays.exists()) {

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(tmpHolidays.lastModified());

                    // A file last modified in another calendar year is deleted, which leaves the
                    // JSON string empty.
                    if(!(calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))) {
                        tmpHolidays.delete();
                    } else {

                        try {
                            StringWriter writer = new StringWriter();
                            FileReader reader = new FileReader(tmpHolidays);
                            char[] buff = new char[8192];
                            int length = 0;

                            // The whole file is read in 8192-character chunks.
                            while (-1 != (length = reader.read(buff))) {
                                writer.write(buff, 0, length);
                            }
                            reader.close();

                            holidayJsonString = writer.toString();

                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            // An empty string comes from a missing, old or unreadable file. It starts a download
            // only when download is true, and the fetched data is loaded by a later call once the
            // file exists.
            if(!holidayJsonString.isEmpty()) {

                try {
                    holidays = new JSONArray(holidayJsonString);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if(download) {
                new Thread(new HolidayFetchTask(this)).start();
            }
        }
    }

    public boolean isHoliday(Date date) {

        // This call never downloads, so with no cached data the answer is false.
        loadHolidays(false);

        if(holidays != null) {
            try {
                for (int i = 0; i < holidays.length(); i++) {
                    String holidayDate = holidays.getJSONObject(i).getString("d");

                    if (!holidayDate.isEmpty()) {

                        // d must hold epoch milliseconds as digits, because it is parsed with
                        // parseLong.
                        long diff = Math.abs(Long.parseLong(holidayDate) - date.getTime());

                        // Any date within 10 hours either side of a holiday's time counts. toHours
                        // truncates, so a gap of 10 h 59 min gives 10 and matches, while 11 h does
                        // not.
                        if (TimeUnit.MILLISECONDS.toHours(diff) <= 10)
                        {
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed entry stops the scan, and the method then returns false.
                e.printStackTrace();
            }
        }

        return false;
    }

    public final String translate(String text, String lang) {
        String response = null;

        try {
            // The text is URL-encoded as UTF-8 before it is appended to the query.
            text = URLEncoder.encode(text, "UTF-8");

            // translate_url must already contain a query string, because text and lang are
            // appended with "&".
            URL url2 = new  URL(PreferenceUtils.getString(context, "translate_url") + "&text=" + text + "&lang=" + lang);

            BufferedReader reader = new BufferedReader(new InputStreamReader(url2.openStream(), StandardCharsets.UTF_8));
            StringBuilder resp = new StringBuilder();
            String line = "";
            while ((line = reader.readLine()) != null) {
                resp.append(line);
            }

            reader.close();

            String data = resp.toString();
            Log.d("HYST", "data " + data);

            // The reply must be a JSON object whose "text" array holds the translation first. Any
            // network or parse error leaves the result null.
            if (!"".equals(data)) {
                JSONObject json = new JSONObject(data);
                JSONArray x = json.getJSONArray("text");

                response = x.getString(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }
}
