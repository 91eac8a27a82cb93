/*
 * Moves the stats fragment's calendar back one month and then calls refreshStats. Calendar.add
 * rolls the year, so January goes to the previous December.
 */
package app.ui2;

import android.view.View;

import java.util.Calendar;

public final class PreviousMonthClickListener implements View.OnClickListener {
    public final StatsFragment fragment;

    public PreviousMonthClickListener(StatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        StatsFragment fragment = this.fragment;
        fragment.calendar.add(Calendar.MONTH, -1);
        fragment.refreshStats();
    }
}
