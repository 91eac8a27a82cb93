/*
 * Builds an AlertDialog with two NumberPickers side by side: months shown by their short locale
 * names, years as plain numbers, both opened on selectedMonth and selectedYear. The fields are
 * public, so a caller sets them after construction and before show; onCreateDialog reads them
 * once, when the dialog is built. OK copies the pickers back into the fields and then calls the
 * listener, while Cancel has no listener and only closes the dialog.
 */
package app.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Picks a month and a year. selectedMonth is 1 to 12 and selectedYear the year to open on (both
 * default to now); OK hands the choice to onDateSetListener with a zero-based month, as Calendar
 * expects, and day 1.
 */
public class MonthYearPickerDialogFragment extends DialogFragment {
    /**
     * Default year range, widened in onCreateDialog whenever selectedYear lies outside it.
     */
    private static final int MIN_YEAR = 1970;
    private static final int MAX_YEAR = 2100;

    public Context context;
    public DatePickerDialog.OnDateSetListener onDateSetListener;
    public int selectedMonth;
    public int selectedYear;

    /** For the framework's re-creation only. */
    public MonthYearPickerDialogFragment() {
    }

    public MonthYearPickerDialogFragment(Context context) {
        this.context = context;
        Calendar now = Calendar.getInstance();
        this.selectedMonth = now.get(Calendar.MONTH) + 1;
        this.selectedYear = now.get(Calendar.YEAR);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The context given at construction wins; after the no-argument constructor it is null, so
        // the fragment's host context is used instead.
        Context ctx = this.context != null ? this.context : requireContext();
        final NumberPicker monthPicker = new NumberPicker(ctx);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        String[] months = new String[12];
        // getShortMonths returns thirteen entries for the Gregorian calendar, so only the first
        // twelve are copied; setDisplayedValues needs exactly max - min + 1 = 12 names.
        System.arraycopy(DateFormatSymbols.getInstance().getShortMonths(), 0, months, 0, 12);
        monthPicker.setDisplayedValues(months);
        // Clamps an out-of-range month: 0 opens on January (1) and 13 on December (12).
        monthPicker.setValue(Math.max(1, Math.min(12, this.selectedMonth)));

        final NumberPicker yearPicker = new NumberPicker(ctx);
        // The range always contains selectedYear, so setValue below is never clamped: 1950 gives
        // 1950 to 2100, and 2150 gives 1970 to 2150.
        yearPicker.setMinValue(Math.min(MIN_YEAR, this.selectedYear));
        yearPicker.setMaxValue(Math.max(MAX_YEAR, this.selectedYear));
        yearPicker.setValue(this.selectedYear);

        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(monthPicker);
        layout.addView(yearPicker);

        return new AlertDialog.Builder(ctx)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedMonth = monthPicker.getValue();
                        selectedYear = yearPicker.getValue();
                        if (onDateSetListener != null) {
                            // The picker's 1-based month becomes Calendar's 0-based one, so March
                            // (3) is passed as 2. No DatePicker exists here, so the view argument
                            // is null, and the day is always 1.
                            onDateSetListener.onDateSet(null, selectedYear, selectedMonth - 1, 1);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
