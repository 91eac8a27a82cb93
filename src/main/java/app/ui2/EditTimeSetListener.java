/*
 * Handles a time picked as a history row's shift end. It formats the time as HH:mm and shows it in
 * the row in the delete colour. It stores that time as the shift's end with trigger "3" and saves
 * the shift. It then refreshes the row's worked-hours and difference texts from the updated shift.
 */
package app.ui2;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

import app.shift.store.Shift;
import app.util.Strings;
import net.welvivan.shifttracking.R;

public final class EditTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final HistoryFragment.RecordRowHolder adapter;
    public final TextView timeText;
    public final Shift shift;
    public final TextView hoursText;
    public final TextView diffText;

    public EditTimeSetListener(final HistoryFragment.RecordRowHolder adapter, final TextView timeText, final Shift shift, final TextView hoursText, final TextView diffText) {
        this.adapter = adapter;
        this.timeText = timeText;
        this.shift = shift;
        this.hoursText = hoursText;
        this.diffText = diffText;
    }

    @Override
    public final void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        final HistoryFragment.RecordRowHolder adapter = this.adapter;
        final TextView timeText = this.timeText;
        final Shift shift = this.shift;
        final TextView hoursText = this.hoursText;
        final TextView diffText = this.diffText;

        // picked time as HH:mm
        final StringBuilder builder = new StringBuilder();
        final String status = builder.append(String.format(Strings.appendFormatted(Locale.getDefault(), "%02d",
                new Object[]{hourOfDay}, builder, ":"), "%02d", minute)).toString();
        timeText.setText(status);
        timeText.setTextColor(adapter.historyFragment.context.getResources().getColor(R.color.colorDelete));
        // Only the end time changes; the shift's start time is kept as it was.
        shift.setWorkEnd(status);
        shift.workEndTrigger = "3";
        adapter.historyFragment.historyStore.saveShift(shift);
        // Hours and difference are computed from this same Shift object after its end was set, so
        // they reflect the new time.
        hoursText.setText(shift.formatWorked());
        final long extra = shift.getExtraMillis();
        final long missing = shift.getMissingMillis();
        // Positive extra time wins and gets a plus sign. Otherwise positive missing time gets a
        // minus sign. When neither is positive, the text is a plain dash.
        diffText.setText(extra > 0 ? Strings.builderOf("+").append(shift.formatExtra()).toString() : (missing > 0 ? Strings.builderOf("-").append(shift.formatMissing()).toString() : "-"));
    }
}
