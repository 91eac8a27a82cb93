/*
 * Runs on the thread that HolidayProvider.loadHolidays starts, and scrapes this year's holidays
 * for the provider's country from a web page. It keeps the rows marked with data-mask 1,
 * translates their names into the app language and writes the result as JSON to data/holidays.tmp
 * in the app files directory. loadHolidays later reads that file back. Each entry is an object
 * with d, the row's data-date, and n, the holiday name.
 */
package app.ui.dialogs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public final class HolidayFetchTask implements Runnable {
    public final HolidayProvider holidayProvider;

    public HolidayFetchTask(HolidayProvider holidayProvider) {
        this.holidayProvider = holidayProvider;
    }

    @Override
    public final void run() {
        HolidayProvider provider = this.holidayProvider;
        // The URL is the holiday_url preference, then the lower-case country with spaces turned
        // into hyphens, a slash and the four-digit current year. For example, "United Kingdom"
        // becomes ".../united-kingdom/" followed by the year.
        String url = PreferenceUtils.getString(provider.context, "holiday_url") + provider.country.toLowerCase(Locale.ROOT).replace(" ", "-") + "/" + new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());
        JSONArray holidays = new JSONArray();

        int i;
        try {
            ArrayList rows = Jsoup.connect(url).get().select("table").select(":not(thead) tr");

            // The loop starts at index 2, so the first two rows selected are skipped.
            for(i = 2; i < rows.size(); ++i) {
                Element element = (Element) rows.get(i);
                ArrayList tds = element.select("td");
                // Rows with fewer than two cells are ignored. The name comes from the second cell,
                // and the date and mask come from attributes of the row.
                if (tds.size() >= 2) {
                    String date = element.attr("data-date");
                    String mask = element.attr("data-mask");
                    String name = ((Element) tds.get(1)).text().trim();
                    // Only rows whose data-mask attribute is exactly "1" are kept.
                    if (mask.equals("1")) {
                        JSONObject object = new JSONObject();
                        object.put("d", date);
                        object.put("n", name);
                        holidays.put(object);
                    }
                }
            }
        } catch (IOException | JSONException e) {
            // keep whatever was collected before the failure
        }

        // overwrite all holiday names with the current language
        String currentLang = LocaleManager.getLanguage(holidayProvider.context);
        // Turkish names come from a fixed English list matched by substring, and the first match
        // wins. A name with no match keeps its English text.
        if(currentLang.equals("tr")) {

            for(i=0; i<holidays.length(); i++) {

                try {
                    String name = holidays.getJSONObject(i).getString("n");

                    if (name.contains("New Year's Day")) {
                        holidays.getJSONObject(i).put("n", "Yılbaşı");
                    } else if (name.contains("National Sovereignty and Children's Day")) {
                        holidays.getJSONObject(i).put("n", "Ulusal Egemenlik ve Çocuk Bayramı");
                    } else if (name.contains("Labor and Solidarity Day")) {
                        holidays.getJSONObject(i).put("n", "Emek ve Dayanışma Günü");
                    } else if (name.contains("Commemoration of Atatürk, Youth and Sports Day")) {
                        holidays.getJSONObject(i).put("n", "Atatürk'ü Anma Gençlik ve Spor Bayramı");
                    } else if (name.contains("Ramadan Feast")) {
                        holidays.getJSONObject(i).put("n", "Ramazan Bayramı");
                    } else if (name.contains("Democracy and National Unity Day")) {
                        holidays.getJSONObject(i).put("n", "Demokrasi ve Ulusal Birlik Günü");
                    } else if (name.contains("Sacrifice Feast")) {
                        holidays.getJSONObject(i).put("n", "Kurban Bayramı");
                    } else if (name.contains("Victory Day")) {
                        holidays.getJSONObject(i).put("n", "Zafer Bayramı");
                    } else if (name.contains("Republic Day")) {
                        holidays.getJSONObject(i).put("n", "Cumhuriyet Bayramı");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if(!currentLang.equals("en")) {

            for(i=0; i<holidays.length(); i++) {

                try {
                    String name = holidays.getJSONObject(i).getString("n");

                    String newName = holidayProvider.translate(name, "en-" + currentLang);
                    // A null result is asked for once more with the same arguments. If it is still
                    // null, the English name stays.
                    if(newName == null)
                        newName = holidayProvider.translate(name, "en-" + currentLang);

                    if(newName != null)
                        holidays.getJSONObject(i).put("n", newName);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // SAVE holidays permanently
        String holidayJsonString = "";
        try {
            // toString(1) pretty-prints the array with an indent of one space.
            holidayJsonString = holidays.toString(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A short result such as the empty array "[]" is not written, so a fetch that found
        // nothing leaves any earlier file in place.
        if(holidayJsonString.length() > 10) {

            HolidayProvider owner = this.holidayProvider;
            File fileDirectory = null;
            long holidayUpdateInterval = TimeUnit.DAYS.toMillis(30);

            fileDirectory = (owner.context != null ? new File(owner.context.getFilesDir(), "data") : null);
            if (fileDirectory != null)
                if (!fileDirectory.exists()) {
                    fileDirectory.mkdirs();
                }

            try {
                String json = holidays.toString(1);

                if(fileDirectory != null) {
                    // This is the path loadHolidays reads, and loadHolidays compares the file's
                    // modification time with the current year.
                    File tmpHolidays = new File(fileDirectory, "holidays.tmp");
                    try {

                        // FileWriter replaces any existing contents of the file.
                        FileWriter writer = new FileWriter(tmpHolidays);
                        writer.append(json);
                        writer.flush();
                        writer.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
