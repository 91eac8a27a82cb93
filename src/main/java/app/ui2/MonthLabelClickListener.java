package app.ui2;

import android.view.View;

import java.util.Calendar;

import app.ui.dialogs.MonthYearPickerDialogFragment;

public final class MonthLabelClickListener implements View.OnClickListener {
    public final StatsFragment fragment;

    public MonthLabelClickListener(StatsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens the month and year picker on the calendar's current values. The chosen value goes to
     * DateSetListener.
     */
    @Override
    public final void onClick(View view) {
        StatsFragment fragment = this.fragment;
        DateSetListener listener = new DateSetListener(fragment);
        MonthYearPickerDialogFragment picker = new MonthYearPickerDialogFragment(fragment.context);
        picker.onDateSetListener = listener;
        // Calendar months are zero-based, the picker's are not
        int month = fragment.calendar.get(Calendar.MONTH) + 1;
        int year = fragment.calendar.get(Calendar.YEAR);
        picker.selectedMonth = month;
        picker.selectedYear = year;
        picker.show(fragment.getParentFragmentManager(), "MonthYearPickerDialog");
    }
}
