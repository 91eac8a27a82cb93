/*
 * Builds a platform TimePickerDialog whose opening hour and minute come from parsing initialValue
 * according to mode. The listener is handed straight to the dialog, so the picked time reaches it
 * unchanged. The fields are public and are read only when the dialog is created, and the
 * four-argument constructor always means clock mode.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A time picker under a title, opened on an initial value, that hands the picked hour and minute
 * to its listener. Mode 0 reads the initial value as a clock time "HH:mm" (anything else opens on
 * the current time); mode 1 reads it as a duration in minutes ("90" opens on 1:30).
 */
public class TimePickerDialogFragment extends DialogFragment {
    public static final int MODE_TIME = 0;
    public static final int MODE_DURATION = 1;

    public Context context;
    public String title;
    public String initialValue;
    public TimePickerDialog.OnTimeSetListener listener;
    public int mode;

    /** For the framework's re-creation only. */
    public TimePickerDialogFragment() {
    }

    public TimePickerDialogFragment(Context context, String title, String initialValue, TimePickerDialog.OnTimeSetListener listener) {
        this(context, title, initialValue, listener, MODE_TIME);
    }

    public TimePickerDialogFragment(Context context, String title, String initialValue, TimePickerDialog.OnTimeSetListener listener, int mode) {
        this.context = context;
        this.title = title;
        this.initialValue = initialValue;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After the no-argument constructor the context is null, so the fragment's host context is
        // used.
        Context ctx = this.context != null ? this.context : requireContext();
        int hour;
        int minute;
        if (this.mode == MODE_DURATION) {
            long minutes = 0L;
            try {
                // A null, blank or non-numeric value throws and is swallowed, leaving 0 minutes,
                // so the picker opens on 0:00.
                minutes = Long.parseLong(this.initialValue.trim());
            } catch (Exception ignored) {
            }
            // Hours wrap past a day: 1500 minutes is 25 hours with 0 left over, shown as 1:00.
            hour = (int) (minutes / 60) % 24;
            minute = (int) (minutes % 60);
        } else {
            Calendar now = Calendar.getInstance();
            hour = now.get(Calendar.HOUR_OF_DAY);
            minute = now.get(Calendar.MINUTE);
            // The current time stays unless the text parses into an in-range hour and minute.
            // "07:45" opens on 7:45, while "25:00", or "7" (no second part, so parts[1] throws),
            // keeps the current time.
            try {
                String[] parts = this.initialValue.trim().split(":");
                int h = Integer.parseInt(parts[0]);
                int m = Integer.parseInt(parts[1]);
                if (h >= 0 && h < 24 && m >= 0 && m < 60) {
                    hour = h;
                    minute = m;
                }
            } catch (Exception ignored) {
            }
        }
        // Durations always use 24-hour display, so 90 minutes shows as 1:30 and not as an AM/PM
        // time; clock mode follows the device setting.
        boolean is24Hour = this.mode == MODE_DURATION || DateFormat.is24HourFormat(ctx);
        TimePickerDialog dialog = new TimePickerDialog(ctx, this.listener, hour, minute, is24Hour);
        if (this.title != null) {
            dialog.setTitle(this.title);
        }
        return dialog;
    }
}
