/*
 * Stores shifts and triggers in a local SQLite database and rebuilds Shift objects from its rows.
 * saveShift writes one row per day key, updating the row or inserting it when absent, and then
 * hands the shift to PreferenceUtils.syncShift with the logging listener. queryShifts reads the
 * rows in a date range and replays them through Shift's setters in the order its recalculation
 * needs. findShift, getShifts and getOrCreateShift are built on it, while restoreBackup overwrites
 * the database file itself.
 */
package app.shift.store;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import net.welvivan.shifttracking.R;
import app.util.PreferenceUtils;

public class ShiftDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "shift_tracking.db";
    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases; onCreate only runs
     * when the database is first created.
     */
    private static final int DATABASE_VERSION = 5;
    public final Context context;
    public static final int NONE = 0;

    public ShiftDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTriggerTable = "CREATE TABLE IF NOT EXISTS triggers("
                + "id INTEGER primary key, "
                + "type INTEGER, "
                + "t1 TEXT, "
                + "t2 TEXT, "
                + "t3 TEXT, "
                + "cr_date DATETIME DEFAULT (datetime('now','localtime'))"
                + ");";
        db.execSQL(createTriggerTable);

        String createShiftTable = "CREATE TABLE IF NOT EXISTS shifts("
                + "day DATE  primary key, "
                + "work_start TEXT, "
                + "work_start_trigger INTEGER, "
                + "work_end TEXT, "
                + "work_end_trigger INTEGER, "
                + "lunch_start TEXT, "
                + "lunch_start_trigger INTEGER, "
                + "lunch_end TEXT, "
                + "lunch_end_trigger INTEGER, "
                + "day_active INTEGER DEFAULT 0, "
                + "notes TEXT"
                + ");";
        db.execSQL(createShiftTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 4) {
            try {
                db.execSQL("ALTER TABLE shifts ADD COLUMN day_active INTEGER DEFAULT 0");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Fields still "-" are left out of the values, so an update keeps their stored contents while
     * an insert leaves them NULL. day_active stores "2" or "1", the same codes that setActive
     * reads back as active or inactive.
     */
    public void saveShift(Shift shift) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("day", shift.getDayKey());
        if (!"-".equals(shift.workStart)) {
            if ("null".equals(shift.workStart)) {
                values.putNull("work_start");
            } else {
                values.put("work_start", shift.workStart);
            }
        }
        if (!"-".equals(shift.workStartTrigger)) {
            values.put("work_start_trigger", shift.workStartTrigger);
        }
        if (!"-".equals(shift.workEnd)) {
            if ("null".equals(shift.workEnd)) {
                values.putNull("work_end");
            } else {
                values.put("work_end", shift.workEnd);
            }
        }
        if (!"-".equals(shift.workEndTrigger)) {
            values.put("work_end_trigger", shift.workEndTrigger);
        }
        if (!"-".equals(shift.lunchStart)) {
            values.put("lunch_start", shift.lunchStart);
        }
        if (!"-".equals(shift.lunchStartTrigger)) {
            values.put("lunch_start_trigger", shift.lunchStartTrigger);
        }
        if (!"-".equals(shift.lunchEnd)) {
            values.put("lunch_end", shift.lunchEnd);
        }
        if (!"-".equals(shift.lunchEndTrigger)) {
            values.put("lunch_end_trigger", shift.lunchEndTrigger);
        }
        values.put("day_active", shift.active ? "2" : "1");
        // Notes of "-", which setNotes gives for null, are stored as an empty string, while empty
        // notes leave the column untouched.
        if ("-".equals(shift.notes)) {
            values.put("notes", "");
        } else if (!"".equals(shift.notes)) {
            values.put("notes", shift.notes);
        }

        // Updating first keeps the omitted columns; only when no row holds this day does it
        // insert, with CONFLICT_REPLACE settling any clash on the day key.
        int affected = db.update("shifts", values, "day=?", new String[]{shift.getDayKey()});
        if (affected <= 0) {
            db.insertWithOnConflict("shifts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        db.close();
        // Runs on every save, including the one made by getOrCreateShift, after the database has
        // been closed.
        PreferenceUtils.syncShift(context, shift, LoggingResultListener.INSTANCE);
    }

    /**
     * Copies the backup file over the database file in chunks of 1024 bytes and reports the
     * outcome with a toast; an exception shows the failure toast instead of propagating.
     */
    public void restoreBackup(File file) {
        String outFileName = context.getDatabasePath(DATABASE_NAME).toString();
        try {
            FileInputStream is = new FileInputStream(file);
            OutputStream output = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
            output.close();
            is.close();
            Toast.makeText(context, context.getString(R.string.restore_successful), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.restore_failed), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * A day with no stored row gets a new Shift whose active state comes from its weekday's
     * preferences and holidays, and it is saved at once so later calls find it.
     */
    public Shift getOrCreateShift(String day) {
        Shift existing = findShift(day);
        if (existing != null) {
            return existing;
        }
        Shift shift = new Shift(context);
        shift.setDay(day);
        shift.setActive("0");
        saveShift(shift);
        return shift;
    }

    /**
     * The same day serves as both bounds, so only that day's row can match; returns null when
     * there is none.
     */
    public Shift findShift(String day) {
        ArrayList<Shift> shifts = queryShifts(day, day, true);
        return shifts.size() > 0 ? shifts.get(0) : null;
    }

    public ArrayList<Shift> getShifts(String fromDate, String toDate) {
        return queryShifts(fromDate, toDate, true);
    }

    @SuppressLint("Recycle")
    public ArrayList<Shift> queryShifts(String fromDate, String toDate, boolean desc) {
        ArrayList<Shift> shifts = new ArrayList<>();

        SQLiteDatabase db;
        try {
            db = getReadableDatabase();
            if (null == db) {
                return shifts;
            }
        } catch (Exception ignored) {
            return shifts;
        }

        // Days are compared through SQLite datetime(), so keys and arguments must use a form it
        // accepts, such as yyyy-MM-dd.
        String where = "SELECT * FROM shifts WHERE (datetime(day)>=datetime(?)) "
                + (toDate.isEmpty() ? "" : " AND (datetime(day)<=datetime(?)) "
                + "ORDER BY datetime(day) " + (desc ? "DESC" : "ASC") + ";");
        String[] args = toDate.isEmpty()
                ? new String[]{String.valueOf(fromDate)}
                : new String[]{String.valueOf(fromDate), toDate};
        Cursor cursor = db.rawQuery(where, args);

        if (cursor != null) {
            int count;
            try {
                count = cursor.getCount();
            } catch (Exception ignored) {
                return shifts;
            }
            if (count > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    // setDay must run before the work time setters, which recompute workedMillis
                    // from date and index, and before setActive, which reads both. The start is
                    // first recalculated with the end still "-", and then again once the end is
                    // set.
                    Shift shift = new Shift(context);
                    shift.setDay(cursor.getString(cursor.getColumnIndex("day")));
                    shift.setWorkStart(cursor.getString(cursor.getColumnIndex("work_start")));
                    shift.setWorkStartTrigger(cursor.getString(cursor.getColumnIndex("work_start_trigger")));
                    shift.setWorkEnd(cursor.getString(cursor.getColumnIndex("work_end")));
                    shift.setWorkEndTrigger(cursor.getString(cursor.getColumnIndex("work_end_trigger")));

                    String lunchStartStr = cursor.getString(cursor.getColumnIndex("lunch_start"));
                    // Lunch values are assigned directly rather than through setters, and a NULL
                    // column becomes "-" so that saveShift leaves it out.
                    shift.lunchStart = null == lunchStartStr ? "-" : lunchStartStr;
                    String lunchStartTriggerStr = cursor.getString(cursor.getColumnIndex("lunch_start_trigger"));
                    shift.lunchStartTrigger = null == lunchStartTriggerStr ? "-" : lunchStartTriggerStr;
                    cursor.getString(cursor.getColumnIndex("lunch_end"));
                    String lunchEndTriggerStr = cursor.getString(cursor.getColumnIndex("lunch_end_trigger"));
                    shift.lunchEndTrigger = null == lunchEndTriggerStr ? "-" : lunchEndTriggerStr;

                    // Rows written by saveShift hold 1 or 2 here; rows that got the column default
                    // hold 0, which setActive resolves from preferences.
                    shift.setActive(cursor.getString(cursor.getColumnIndex("day_active")));
                    shift.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
                    shifts.add(shift);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        db.close();
        return shifts;
    }

    /**
     * An empty type returns every trigger, and any other value returns only rows of that type.
     * Every column, including the integer id and type, is read as a string.
     */
    public ArrayList<Trigger> getTriggers(String type) {
        ArrayList<Trigger> triggers = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        if (null == db) {
            return triggers;
        }

        String where = "SELECT * FROM triggers" + (type.isEmpty() ? "" : " WHERE type=?") + ";";
        @SuppressLint("Recycle") Cursor cursor = db.rawQuery(where, type.isEmpty() ? null : new String[]{type});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    Trigger trigger = new Trigger();
                    trigger.triggerId = cursor.getString(cursor.getColumnIndex("id"));
                    trigger.type = cursor.getString(cursor.getColumnIndex("type"));
                    trigger.value1 = cursor.getString(cursor.getColumnIndex("t1"));
                    trigger.value2 = cursor.getString(cursor.getColumnIndex("t2"));
                    trigger.value3 = cursor.getString(cursor.getColumnIndex("t3"));
                    String timestamp = cursor.getString(cursor.getColumnIndex("cr_date"));
                    try {
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        sdf.parse(timestamp);
                    } catch (ParseException ignored) {}

                    triggers.add(trigger);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        db.close();
        return triggers;
    }    
}
