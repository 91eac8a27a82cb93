/*
 * Applies the date chosen in a DatePickerDialog to the history fragment's calendar and asks the
 * fragment to refresh.
 */
package app.ui2;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

public final class DatePickListener implements DatePickerDialog.OnDateSetListener {
    public final HistoryFragment fragment;

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // The picker gives a zero-based month, which is the same base Calendar.set uses, so the
        // value passes through unchanged.
        this.fragment.calendar.set(year, month, dayOfMonth);
        this.fragment.refreshDateAndRecords();
    }

    public DatePickListener(HistoryFragment historyFragment) {
        this.fragment = historyFragment;
    }
}
