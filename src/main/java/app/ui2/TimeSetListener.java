/*
 * Receives a time picked in a TimePickerDialog and writes it to a shift in one of two modes chosen
 * by the constructor. Built with a TodayFragment, it sets today's shift end and reloads that tab.
 * Built with a history row, it sets the entry's start, saves it, and updates the row's worked time
 * and difference text in place. Each constructor leaves the other mode's fields null.
 */
package app.ui2;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

import app.shift.store.Shift;
import app.util.Strings;
import net.welvivan.shifttracking.R;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final HistoryFragment.RecordRowHolder adapter;
    public final TodayFragment today;
    public final TextView timeView;
    public final Shift entry;
    public final TextView summaryView;
    public final TextView differenceView;

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        StringBuilder builder = new StringBuilder();
        // Builds the time text from hourOfDay and minute, both given the %02d pattern, so
        // single-digit values get a leading zero.
        String time = builder.append(String.format(Strings.appendFormatted(Locale.getDefault(), "%02d",
                new Object[]{hourOfDay}, builder, ":"), "%02d", minute)).toString();
        // On the Today tab the picked time is the shift's end, saved with trigger "3" and shown
        // by reloading the tab.
        if (this.today != null) {
            this.today.shift.setWorkEnd(time);
            this.today.shift.workEndTrigger = "3";
            this.today.historyStore.saveShift(this.today.shift);
            this.today.loadRecords();
            return;
        }
        this.timeView.setText(time);
        // colorDelete marks the edited start time, and trigger "3" is saved with it, as on the
        // Today path.
        this.timeView.setTextColor(this.adapter.historyFragment.context.getResources().getColor(R.color.colorDelete));
        this.entry.setWorkStart(time);
        this.entry.workStartTrigger = "3";
        this.adapter.historyFragment.historyStore.saveShift(this.entry);
        this.summaryView.setText(this.entry.formatWorked());
        long overtime = this.entry.getExtraMillis();
        long undertime = this.entry.getMissingMillis();
        String difference = "-";
        // Overtime is checked first, so a positive extra shows as "+" plus formatExtra(). Only
        // otherwise does a positive missing time show as "-" plus formatMissing(); with neither,
        // the text stays "-".
        if (overtime > 0L) {
            difference = Strings.newBuilder("+").append(this.entry.formatExtra()).toString();
        } else if (undertime > 0L) {
            difference = Strings.newBuilder("-").append(this.entry.formatMissing()).toString();
        }
        this.differenceView.setText(difference);
    }

    public TimeSetListener(HistoryFragment.RecordRowHolder shiftListAdapter, TextView textView, Shift shift, TextView textView2, TextView textView3) {
        this.adapter = shiftListAdapter;
        this.timeView = textView;
        this.entry = shift;
        this.summaryView = textView2;
        this.differenceView = textView3;
        this.today = null;
    }

    public TimeSetListener(TodayFragment today) {
        this.adapter = null;
        this.timeView = null;
        this.entry = null;
        this.summaryView = null;
        this.differenceView = null;
        this.today = today;
    }
}
