/*
 * Advances the given Calendar by one month and rewrites the label in "MMM yyyy" form from it.
 */
package app.ui.main;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Export dialog: the right arrow moves the exported month one month on.
 */
public final class NextMonthClickListener implements View.OnClickListener {
    public final Calendar calendar;
    public final TextView label;

    public NextMonthClickListener(Calendar calendar, TextView label) {
        this.calendar = calendar;
        this.label = label;
    }

    @Override
    public void onClick(View view) {
        // Calendar.add rolls the year over, so December moves to January of the next year.
        calendar.add(Calendar.MONTH, 1);
        // The label is read back from the calendar itself. add clamps the day to the shorter
        // month, so January 31 becomes the last day of February, which the month-only label hides.
        label.setText(DateFormat.format("MMM yyyy", calendar.getTime()).toString());
    }
}
