/*
 * Opens a month/year picker preset to the fragment's current calendar month and year. The picked
 * value goes to a DatePickListener built on the same fragment.
 */
package app.ui2;

import android.view.View;

import java.util.Calendar;

import app.ui.dialogs.MonthYearPickerDialogFragment;

public final class MonthYearPickerClickListener implements View.OnClickListener {
    public final HistoryFragment fragment;

    public MonthYearPickerClickListener(final HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        final HistoryFragment fragment = this.fragment;
        final MonthYearPickerDialogFragment newFragment = new MonthYearPickerDialogFragment(fragment.context);
        newFragment.onDateSetListener = new DatePickListener(fragment);
        // e.g. March is 2 in Calendar and is passed to the picker as 3.
        newFragment.selectedMonth = fragment.calendar.get(Calendar.MONTH) + 1; // Calendar.MONTH is zero-based
        newFragment.selectedYear = fragment.calendar.get(Calendar.YEAR);
        newFragment.show(fragment.getParentFragmentManager(), "MonthYearPickerDialog");
    }
}
