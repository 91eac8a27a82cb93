/*
 * Moves the history fragment's calendar back one month and reloads the date display and the
 * records.
 */
package app.ui2;

import android.view.View;

import java.util.Calendar;

public final class PrevMonthClickListener implements View.OnClickListener {
    public final HistoryFragment fragment;

    public PrevMonthClickListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Calendar.add carries into the year, so January steps back to December of the previous
        // year.
        fragment.calendar.add(Calendar.MONTH, -1);
        fragment.refreshDateAndRecords();
    }
}
