/*
 * Opens a time picker to edit a row's work end in the shift-day list, seeded with the time
 * currently shown. The result goes to a WorkEndTimeSetListener for the same records list and
 * position.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.dialogs.TimePickerDialogFragment;
import net.welvivan.shifttracking.R;

public final class TimeEditClickListener implements View.OnClickListener {
    public final ShiftDayAdapter owner;
    public final TextView timeView;
    public final ArrayList records;
    public final int position;

    @Override
    public final void onClick(View v) {
        Context context = this.owner.fragment.context;
        // The clicked view v, not timeView, becomes the view that WorkEndTimeSetListener casts to
        // TextView and rewrites.
        new TimePickerDialogFragment(context, context.getResources().getString(R.string.change_time_header),
                this.timeView.getText().toString(),
                new WorkEndTimeSetListener(this.owner, v, this.records, this.position))
                .show(this.owner.fragment.getParentFragmentManager(), "TimePicker");
    }

    public TimeEditClickListener(ShiftDayAdapter shiftDayAdapter, TextView textView, ArrayList arrayList, int position) {
        this.owner = shiftDayAdapter;
        this.timeView = textView;
        this.records = arrayList;
        this.position = position;
    }
}
