/*
 * Moves the stats calendar forward one month and refreshes the stats; Calendar.add rolls the year
 * over, so December goes to January.
 */
package app.ui2;

import android.view.View;

import java.util.Calendar;

public final class NextMonthListener implements View.OnClickListener {
    public final StatsFragment owner;

    @Override
    public final void onClick(View v) {
        this.owner.calendar.add(Calendar.MONTH, 1);
        this.owner.refreshStats();
    }

    public NextMonthListener(StatsFragment statsFragment) {
        this.owner = statsFragment;
    }
}
