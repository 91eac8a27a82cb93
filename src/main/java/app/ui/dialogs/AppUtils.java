/*
 * Holds process-wide UI state in a lazily made singleton, together with the date, duration and
 * number helpers that the screens and the exporter share. Day keys are yyyy-MM-dd strings made by
 * getTodayKey, getMonthStart and getMonthEnd. startTriggers schedules the base alarms. When fine
 * location is granted and no country is known yet, it starts a one-time location lookup and hands
 * the result to GeocodingLocationListener with this instance. onCountryDetected then turns
 * countryName into the country and its holiday count.
 */
package app.ui.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.trigger.AlarmScheduler;
import net.welvivan.shifttracking.ShiftTrackingApp;

/**
 * The app's shared state and time helpers: the months shown, the detected country, durations in
 * minutes and the start of the triggers.
 */
public class AppUtils {

    /**
     * FLAG_IMMUTABLE exists from API 23 and is added from there on; apps targeting API 31 or later
     * must state mutability on every PendingIntent.
     */
    public static final int PENDING_INTENT_FLAGS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            : PendingIntent.FLAG_UPDATE_CURRENT;

    /**
     * Public and not final, so it can be replaced or cleared from outside; getInstance then makes
     * a new one on its next call.
     */
    public static AppUtils instance;

    /** The More tab's page to open next (0 none); the tab resets it once applied. */
    public static int pendingTabIndex = 0;

    /** The month that History shows. */
    public final Calendar calendar = Calendar.getInstance();
    /** The month that the export dialog offers. */
    public final Calendar currentMonth = Calendar.getInstance();

    /** The country whose holidays are counted, in English ("" until detected). */
    public String country = "";
    public String countryName;
    public String localCountryName;
    public int holidayCount = 0;

    /** Permissions asked for while the intro's request is pending. */
    public final ArrayList<String> grantsFailsafe = new ArrayList<>();
    public boolean failsafeForReceivedGrants = false;

    /**
     * synchronized keeps two threads from each making an instance on first use.
     */
    public static synchronized AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /** Minutes as "H:MM" (90 gives "1:30"); 0 gives emptyText. */
    public String formatDuration(long minutes, String emptyText, Context context) {
        // Zero is the only value mapped to emptyText. The sign is removed before dividing, so -90
        // gives "-1:30", not "-2:-30".
        if (minutes == 0L) {
            return emptyText;
        }
        long abs = Math.abs(minutes);
        return (minutes < 0 ? "-" : "") + String.format(Locale.getDefault(), "%d:%02d", abs / 60, abs % 60);
    }

    public String formatCurrency(float amount) {
        // Grouping and decimal marks follow the default locale; for example, 1234.5 gives
        // "1,234.50" in English.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(amount);
    }

    public String formatDate(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    /**
     * Both parts are zero-padded to two digits, so 9 and 5 give "09:05".
     */
    public static String indicateTimeFormat(int hourOfDay, int minute) {
        return String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute);
    }

    /** Today as the shifts' day key, "yyyy-MM-dd". */
    public String getTodayKey() {
        // A new SimpleDateFormat is made on each call because that class must not be shared across
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /**
     * Gives the same key as getTodayKey.
     */
    public String getTodayString() {
        return getTodayKey();
    }

    /** The first day of the calendar's month as a day key. */
    public String getMonthStart(Calendar month) {
        // Working on a clone leaves the caller's calendar, such as the shared month fields,
        // unchanged.
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime());
    }

    /** The last day of the calendar's month as a day key. */
    public String getMonthEnd(Calendar month) {
        Calendar day = (Calendar) month.clone();
        // getActualMaximum gives the month's real length, for example 29 for a leap February.
        day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime());
    }

    /** The day plan's index of the date: 1 Monday to 7 Sunday. */
    public int getDayIndex(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 to Saturday 7. Sunday moves to 7 and the rest shift down one,
        // so Monday's 2 becomes 1.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /** Minutes between two dates. */
    public long diffMinutes(Date start, Date end) {
        // toMinutes truncates toward zero: 90 seconds gives 1, and an end before the start gives a
        // negative count.
        return TimeUnit.MILLISECONDS.toMinutes(end.getTime() - start.getTime());
    }

    /** Minutes from one "HH:mm" to the next; an end before the start is on the next day. */
    public long durationBetween(String start, String end) {
        String[] startParts = start.split(":");
        String[] endParts = end.split(":");
        // A value without a colon gives 0. Parts that are not numbers throw NumberFormatException
        // to the caller.
        if (startParts.length < 2 || endParts.length < 2) {
            return 0L;
        }
        long startMinutes = Long.parseLong(startParts[0]) * 60 + Long.parseLong(startParts[1]);
        long endMinutes = Long.parseLong(endParts[0]) * 60 + Long.parseLong(endParts[1]);
        // For example, 22:00 to 06:00 gives 1320 and 360. The end becomes 1800, and the result is
        // 480. Equal times give 0, not 24 hours.
        if (endMinutes < startMinutes) {
            endMinutes += 24 * 60;
        }
        return endMinutes - startMinutes;
    }

    /** On a normal opening: the triggers start when their permissions are there. */
    public void checkPrerequisites(Activity activity) {
        // Runs with no immediate check and no background-location request.
        startTriggers(activity, false, false);
    }

    /**
     * Schedules today's and the next days' base alarms and looks up the country for the holidays.
     * With requestBackground, an activity then asks for background location where it is missing.
     */
    public void startTriggers(Context context, boolean checkNow, boolean requestBackground) {
        AlarmScheduler alarmScheduler = new AlarmScheduler();
        alarmScheduler.scheduleTodayBaseAlarm(context, checkNow);
        alarmScheduler.scheduleNextBaseAlarms(context);

        // Because of the isEmpty check, the lookup runs until a country is set and then stops for
        // the life of the process. A failed detection leaves the country empty, so the next call
        // tries again.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && country.isEmpty()) {
            new LocationHelper(context).requestLocation(new GeocodingLocationListener(this, context));
        }

        // From API 29 background location is a separate permission, and only an activity can show
        // the request for it.
        if (requestBackground && context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !((ShiftTrackingApp) context.getApplicationContext()).checkHasBackgroundPermission()) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    ShiftTrackingApp.PENDING_REQUEST_CODE);
        }
    }

    /** The country's English name is what the holiday table is found by. */
    public void onCountryDetected(Context context) {
        // A missing name keeps the previous country and holiday count.
        if (countryName != null && !countryName.isEmpty()) {
            country = countryName;
            HolidayProvider holidayProvider = new HolidayProvider(context, country);
            holidayProvider.loadHolidays(true);
            // When no holiday list is loaded, holidayCount keeps its old value.
            if (holidayProvider.holidays != null) {
                holidayCount = holidayProvider.holidays.length();
            }
        }
    }

    public void setFirstRun(Context context, boolean firstRun) {
        // apply writes asynchronously, so the value may not be on disk when this method returns.
        context.getSharedPreferences("st_private_variables", Context.MODE_PRIVATE).edit()
                .putBoolean("first_run", firstRun).apply();
    }

    public void addToGrantsFailsafe(Context context, String permission) {
        // Duplicates are skipped, so each permission appears once; the context is not used.
        if (!grantsFailsafe.contains(permission)) {
            grantsFailsafe.add(permission);
        }
    }

    public void setFailsafeForReceivedGrants(boolean failsafe) {
        failsafeForReceivedGrants = failsafe;
    }

    /** Opens the phone maker's auto-start settings where the phone has one. */
    public boolean openAutoStartSettings(Context context, boolean newTask) {
        // Each entry is one maker's auto-start screen; the first one that resolves on this device
        // is opened.
        ComponentName[] components = {
                new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
                new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
                new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"),
                new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
        };
        for (ComponentName component : components) {
            Intent intent = new Intent().setComponent(component);
            // Starting an activity from a context that is not an activity needs a new task.
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                context.startActivity(intent);
                return true;
            }
        }
        // Returned when none of the listed screens exists on the device.
        return false;
    }
}
