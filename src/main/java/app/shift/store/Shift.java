/*
 * Holds one day's work times and derives worked, missing and extra time from them. Times are
 * strings, with "-" meaning not recorded. setDay fixes the date and weekday index, and the work
 * start and end setters recompute workedMillis from both, so setDay has to come first. Expected
 * time for the day comes from per-weekday preferences keyed by index, less a break when lunch is
 * not included, and a tolerance read at construction zeroes small differences.
 */
package app.shift.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;

import app.ui.dialogs.HolidayProvider;
import app.ui.dialogs.AppUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.PreferenceUtils;

public class Shift implements Serializable {

    /**
     * Transient, so a deserialized Shift comes back with a null context.
     */
    public final transient Context context;

    /**
     * Both are read once in the constructor, so later preference changes only affect Shift objects
     * built afterwards.
     */
    public final boolean lunchBreakIncluded;
    public final long toleranceMillis;

    /**
     * saveShift skips any field still "-", while the string "null" in a work time clears the
     * stored column instead.
     */
    public String workStart = "-";
    public String workStartTrigger = "-";
    public String workEnd = "-";
    public String workEndTrigger = "-";
    public String lunchStart = "-";
    public String lunchStartTrigger = "-";
    public String lunchEnd = "-";
    public String lunchEndTrigger = "-";
    public String notes = "";

    public Date date = null;
    public Long workedMillis = 0L;
    /**
     * Set from getDayIndex in setDay and appended to the preference keys start, end, break and
     * active; the break is only applied when the index is above 0.
     */
    public int index = 0;
    public boolean active = true;

    public int wifiResult = 0;
    public int gpsResult = 0;

    public Shift(Context context) {
        this.context = context;
        this.lunchBreakIncluded = PreferenceUtils.getBoolean(context, "include_lunch_break", true);
        // tolerance_time must hold a whole number of minutes. Anything else makes
        // construction throw.
        this.toleranceMillis = Long.parseLong(PreferenceUtils.getString(context, "tolerance_time"));
    }

    /**
     * Gives the same yyyy-MM-dd form that setDay parses and that the shifts table uses as its key;
     * a null date gives an empty string.
     */
    public String getDayKey() {
        return date != null ? (String) DateFormat.format("yyyy-MM-dd", date) : "";
    }

    public String getDisplayDate() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        return date != null ? sdf.format(date) : "-";
    }

    public String getShortDate() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
        return date != null ? sdf.format(date) : "-";
    }

    /**
     * Expected time is durationBetween of this weekday's start and end preferences, minus the
     * break preference when lunch is not included. Missing is how far workedMillis falls short of
     * that, and an inactive day has none. With tolerance 10, a shortfall of 7 becomes 0, while 12
     * stays 12 rather than becoming 2.
     */
    public long getMissingMillis() {
        long missing = 0L;
        if (active) {
            AppUtils calculations = AppUtils.getInstance();
            final String startTime = PreferenceUtils.getString(context, "start" + index);
            final String endTime = PreferenceUtils.getString(context, "end" + index);
            long weeklyMillis = calculations.durationBetween(startTime, endTime);
            if (!lunchBreakIncluded && index > 0) {
                // The break preference must parse as a long, or this throws NumberFormatException.
                long breakTimeMillis = Long.parseLong(PreferenceUtils.getString(context, "break" + index));
                weeklyMillis -= breakTimeMillis;
            }
            if (workedMillis < weeklyMillis) {
                missing = weeklyMillis - workedMillis;
            }
        }
        if (toleranceMillis > 0L && missing < toleranceMillis) {
            missing = 0L;
        }
        missing *= 1f;
        return missing;
    }

    public String formatMissing() {
        return AppUtils.getInstance().formatDuration(getMissingMillis(), "-", context);
    }

    /**
     * On an inactive day all worked time counts as extra; on an active day extra is the time
     * worked beyond the expected span built as in getMissingMillis. Example: expected 480 and
     * worked 500 give 20, which a tolerance of 30 then turns into 0.
     */
    public long getExtraMillis() {
        long extra = active ? 0L : workedMillis;
        if (active) {
            AppUtils calculations = AppUtils.getInstance();
            final String startTime = PreferenceUtils.getString(context, "start" + index);
            final String endTime = PreferenceUtils.getString(context, "end" + index);
            long weeklyMillis = calculations.durationBetween(startTime, endTime);
            if (!lunchBreakIncluded && index > 0) {
                long breakTimeMillis = Long.parseLong(PreferenceUtils.getString(context, "break" + index));
                weeklyMillis -= breakTimeMillis;
            }
            if (workedMillis > weeklyMillis) {
                extra = workedMillis - weeklyMillis;
            }
        }
        if (toleranceMillis > 0L && extra < toleranceMillis) {
            extra = 0L;
        }
        extra *= 1f;
        return extra;
    }

    public String formatExtra() {
        return AppUtils.getInstance().formatDuration(getExtraMillis(), "-", context);
    }

    public String formatWorked() {
        return AppUtils.getInstance().formatDuration(workedMillis, "-", context);
    }

    /**
     * A null, empty or unparseable day falls back to the current moment rather than midnight, and
     * the weekday index is then computed from whichever date results.
     */
    public void setDay(String day) {
        try {
            if (null != day && !"".equals(day)) {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                date = sdf.parse(day);
            } else {
                date = new Date();
            }
        } catch (ParseException ignored) {
            date = new Date();
        }
        index = AppUtils.getInstance().getDayIndex(date);
    }

    /**
     * Each work time setter recomputes workedMillis at once, so after both are set the value
     * reflects both times.
     */
    public void setWorkStart(String start) {
        this.workStart = start != null ? start : "-";
        recalculateWorked();
    }

    public void setWorkEnd(String end) {
        this.workEnd = end != null ? end : "-";
        recalculateWorked();
    }

    public void setWorkStartTrigger(String trigger) {
        workStartTrigger = trigger != null ? trigger : "-";
    }

    public void setWorkEndTrigger(String trigger) {
        workEndTrigger = trigger != null ? trigger : "-";
    }

    /**
     * Reads the work times as H:mm offsets added to date. An end earlier than the start moves to
     * the next day, so 22:00 to 06:00 spans the night. A missing end uses the current time, so an
     * open shift keeps growing, and without a usable start workedMillis keeps its old value.
     */
    public void recalculateWorked() {
        if (workStart != null && !"-".equals(workStart) && !"null".equals(workStart) && date != null) {
            String[] startParts = workStart.split(":");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.HOUR, Integer.parseInt(startParts[0]));
            calendar.add(Calendar.MINUTE, Integer.parseInt(startParts[1]));
            Date start = calendar.getTime();
            boolean validEnd = workEnd != null && !"-".equals(workEnd) && workEnd.contains(":");

            Date end = new Date();
            if (validEnd) {
                String[] endParts = workEnd.split(":");
                calendar.setTime(date);
                calendar.add(Calendar.HOUR, Integer.parseInt(endParts[0]));
                calendar.add(Calendar.MINUTE, Integer.parseInt(endParts[1]));
                end = calendar.getTime();
                if (end.getTime() < start.getTime()) {
                    calendar.add(Calendar.DATE, 1);
                    end = calendar.getTime();
                }
            }
            workedMillis = AppUtils.getInstance().diffMinutes(start, end);
            if (!lunchBreakIncluded && index > 0) {
                long breakTimeMillis = Long.parseLong(PreferenceUtils.getString(context, "break" + index));
                workedMillis -= breakTimeMillis;
            }
        }
    }

    public void setNotes(String notes) {
        this.notes = notes != null ? notes : "-";
    }

    /**
     * Code "1" forces inactive and "2" forces active. Code "0" makes the day active only when its
     * weekday's active preference is "1" and HolidayProvider does not report the date as a
     * holiday. Any other code leaves active unchanged, and a null code throws NullPointerException
     * from the switch.
     */
    public void setActive(String activeTypeStr) {
        switch (activeTypeStr) {
            case "0":
                String typeStr = PreferenceUtils.getString(context, "active" + index);
                if ("1".equals(typeStr)) {
                    AppUtils cal = AppUtils.getInstance();
                    boolean holiday = new HolidayProvider(context, cal.country).isHoliday(date);
                    active = !holiday;
                } else {
                    active = false;
                }
                break;
            case "1":
                active = false;
                break;
            case "2":
                active = true;
                break;
        }
    }
}
