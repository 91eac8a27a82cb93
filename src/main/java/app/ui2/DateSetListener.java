/*
 * Applies a date chosen in a DatePickerDialog to the stats fragment's shared calendar, then has
 * the fragment recompute its statistics for that date.
 */
package app.ui2;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final StatsFragment owner;

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        this.owner.calendar.set(year, month, day);
        this.owner.refreshStats();
    }

    public DateSetListener(StatsFragment statsFragment) {
        this.owner = statsFragment;
    }
}
