/*
 * Moves the given Calendar one month back and redraws the label as "MMM yyyy". January goes to
 * December of the year before, because Calendar.add carries the change into the year field.
 */
package app.ui.main;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Export dialog: the left arrow moves the exported month one month back.
 */
public final class PreviousMonthClickListener implements View.OnClickListener {
    public final Calendar calendar;
    public final TextView label;

    public PreviousMonthClickListener(Calendar calendar, TextView label) {
        this.calendar = calendar;
        this.label = label;
    }

    @Override
    public void onClick(View view) {
        calendar.add(Calendar.MONTH, -1);
        label.setText(DateFormat.format("MMM yyyy", calendar.getTime()).toString());
    }
}
