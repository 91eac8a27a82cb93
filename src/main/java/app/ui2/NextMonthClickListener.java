/*
 * Moves the history fragment's calendar forward one month and refreshes its date and records.
 */
package app.ui2;

import android.view.View;

import java.util.Calendar;

public final class NextMonthClickListener implements View.OnClickListener {
    public final HistoryFragment fragment;

    @Override
    public final void onClick(View view) {
        // Calendar.add rolls the year as well, so December becomes January of the next year.
        this.fragment.calendar.add(Calendar.MONTH, 1);
        this.fragment.refreshDateAndRecords();
    }

    public NextMonthClickListener(HistoryFragment historyFragment) {
        this.fragment = historyFragment;
    }
}
