/*
 * Wraps the default shared preferences with typed getters and setters, supplies per-key fallback
 * values for unset settings, and records trigger results on today's shift through
 * ShiftDatabaseHelper.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.network.api.ApiClient;
import app.network.api.ApiResultListener;
import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.ui.dialogs.AppUtils;

/**
 * The app's settings, kept in the default shared preferences (which MyBackupAgent backs up).
 */
public final class PreferenceUtils {

    /** The progress dialog shown while a scan or an API request runs; its callback dismisses it. */
    public static ProgressDialog progressDialog;

    private PreferenceUtils() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads a setting as text. An unset setting gives the default that its parsing callers need:
     * the day plan (Monday to Friday 08:30 to 17:00 with a 60-minute break; Saturday and Sunday off),
     * a tolerance of 0 minutes, multipliers of 1, the real addresses of the outside servers, and ""
     * for the rest.
     */
    public static String getString(Context context, String key) {
        // The default is computed on every call, even when the key is set.
        return getPreferences(context).getString(key, defaultValue(key));
    }

    /**
     * Keys are tested in order and the first match wins; a key matching none of the patterns or
     * names gives "".
     */
    public static String defaultValue(String key) {
        // matches needs the whole key to fit, so "start1" to "start7" hit but "start8" or
        // "start10" fall through to "".
        if (key.matches("start[1-7]")) return "08:30";
        if (key.matches("end[1-7]")) return "17:00";
        if (key.matches("break[1-7]")) return "60";
        // Plain string comparison: "active3" sorts before "active6" and gives "1", while "active6"
        // and "active7" give "0", so keys 1 to 5 are on by default.
        if (key.matches("active[1-7]")) return key.compareTo("active6") < 0 ? "1" : "0";
        if (key.equals("tolerance_time")) return "0";
        if (key.equals("history_order")) return "0";
        if (key.endsWith("_multiplier_weekdays") || key.endsWith("_multiplier_saturday")
                || key.endsWith("_multiplier_sunday") || key.endsWith("_multiplier_holidays")) return "1";
        if (key.equals("api_url")) return "https://api.example/st/api/";
        if (key.equals("holiday_url")) return "https://www.timeanddate.com/holidays/";
        if (key.equals("translate_url")) return "https://translate.yandex.net/api/v1.5/tr.json/translate?key=YOUR_YANDEX_TRANSLATE_KEY";
        return "";
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /** The current time as "HH:mm". */
    public static String getCurrentHourMinute() {
        // Formatted in the device's default locale on a 24-hour clock, so 2:05 pm gives "14:05".
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * Records a trigger's result on today's shift: at "work_start" the start time with the trigger
     * that matched, at "work_end" the end time, then saves (and so syncs) the shift.
     */
    public static void saveTriggerResult(Context context, Shift status, String alarmType, String hourMinute) {
        ShiftDatabaseHelper database = new ShiftDatabaseHelper(context);
        Shift shift = database.getOrCreateShift(AppUtils.getInstance().getTodayKey());
        // Any other alarm type changes nothing, but the shift is still saved.
        if ("work_start".equals(alarmType)) {
            shift.setWorkStart(hourMinute);
            // The trigger id is copied from the status object passed in, not from the shift read
            // from the database.
            shift.setWorkStartTrigger(status.workStartTrigger);
        } else if ("work_end".equals(alarmType)) {
            shift.setWorkEnd(hourMinute);
            shift.setWorkEndTrigger(status.workEndTrigger);
        }
        database.saveShift(shift);
    }

    /** Sends the shift to the employer's staff API when staff codes are stored. */
    public static void syncShift(Context context, Shift shift, ApiResultListener listener) {
        // Delegates to ApiClient; the listener receives its result.
        ApiClient.syncShift(context, shift, listener);
    }
}
