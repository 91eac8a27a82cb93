package app.ui2;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.android.tools.r8.GeneratedOutlineSupport;

import java.util.Locale;

/**
 * Writes a picked time to the shift's start time, saves it and reloads the records view.
 */
public final class RecordTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final RecordsFragment fragment;

    public RecordTimeSetListener(final RecordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        final RecordsFragment fragment = this.fragment;
        // picked time as HH:mm
        final StringBuilder builder = new StringBuilder();
        // %02d pads both parts, so 7 and 0 become "07:00".
        final String status = builder.append(String.format(GeneratedOutlineSupport.j(Locale.getDefault(), "%02d",
                new Object[]{hourOfDay}, builder, ":"), "%02d", minute)).toString();
        fragment.shift.setWorkStart(status);
        fragment.shift.workStartTrigger = "3";
        fragment.historyStore.save(fragment.shift);
        // Reloading after the save makes the view show the stored value.
        fragment.loadRecords();
    }
}
