/*
 * On a tap, opens a time picker titled with change_time_header and pre-filled with the text
 * timeView shows now. The chosen time goes to a WorkStartTimeSetListener tied to the same adapter,
 * items list and position.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.dialogs.TimePickerDialogFragment;
import net.welvivan.shifttracking.R;

public final class TimePickClickListener implements View.OnClickListener {
    public final ShiftDayAdapter parent;
    public final TextView timeView;
    public final ArrayList items;
    public final int position;

    @Override
    public final void onClick(View view) {
        // The dialog takes its context from the adapter's fragment and is shown through that
        // fragment's parent fragment manager under the "TimePicker" tag.
        Context context = this.parent.fragment.context;
        new TimePickerDialogFragment(context,
                context.getResources().getString(R.string.change_time_header),
                this.timeView.getText().toString(),
                new WorkStartTimeSetListener(this.parent, view, this.items, this.position))
                .show(this.parent.fragment.getParentFragmentManager(), "TimePicker");
    }

    public TimePickClickListener(ShiftDayAdapter shiftDayAdapter, TextView textView, ArrayList arrayList,
                                 int i) {
        this.parent = shiftDayAdapter;
        this.timeView = textView;
        this.items = arrayList;
        this.position = i;
    }
}
