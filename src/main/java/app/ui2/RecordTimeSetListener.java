/*
 * Takes a picked time as the start of today's shift. It formats the time as HH:mm, stores it with
 * start trigger "3", saves the shift and reloads the fragment's records.
 */
package app.ui2;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Locale;

import app.util.Strings;

public final class RecordTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final TodayFragment fragment;

    public RecordTimeSetListener(final TodayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        final TodayFragment fragment = this.fragment;
        // picked time as HH:mm
        final StringBuilder builder = new StringBuilder();
        final String status = builder.append(String.format(Strings.appendFormatted(Locale.getDefault(), "%02d",
                new Object[]{hourOfDay}, builder, ":"), "%02d", minute)).toString();
        fragment.shift.setWorkStart(status);
        fragment.shift.workStartTrigger = "3";
        fragment.historyStore.saveShift(fragment.shift);
        // Reloading after the save lets the screen show the start time just stored.
        fragment.loadRecords();
    }
}
