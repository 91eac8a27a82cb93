/*
 * Handles taps on the export dialog's month label by opening MonthYearPickerDialogFragment on the
 * month held in calendar. The picker's answer changes that same Calendar instance and redraws the
 * label, so any other holder of the instance sees the new month as well.
 */
package app.ui.main;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import app.ui.dialogs.MonthYearPickerDialogFragment;
import net.welvivan.shifttracking.MainActivity;

/**
 * Export dialog: the month label opens the month and year picker on the exported month; the
 * chosen month is written back into the calendar and the label.
 */
public final class MonthLabelClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Calendar calendar;
    public final TextView label;

    public MonthLabelClickListener(MainActivity activity, Calendar calendar, TextView label) {
        this.activity = activity;
        this.calendar = calendar;
        this.label = label;
    }

    @Override
    public void onClick(View view) {
        // A new picker is made per tap; its month and year are overwritten below, replacing the
        // current month that its constructor presets.
        MonthYearPickerDialogFragment picker = new MonthYearPickerDialogFragment(activity);
        picker.onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based, as Calendar expects.
                calendar.set(year, month, dayOfMonth);
                // Because the picker always passes day 1, the calendar ends on the first of the
                // chosen month; picking March sets March 1 of the chosen year, and the label shows
                // the short month and the year.
                label.setText(DateFormat.format("MMM yyyy", calendar.getTime()).toString());
            }
        };
        // Calendar months are zero-based, the picker's are not
        picker.selectedMonth = calendar.get(Calendar.MONTH) + 1;
        picker.selectedYear = calendar.get(Calendar.YEAR);
        picker.show(activity.getSupportFragmentManager(), "MonthYearPickerDialog");
    }
}
