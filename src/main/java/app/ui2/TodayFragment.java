/*
 * Binds today's Shift to the fragment_tab_today layout. onAttach and onViewCreated set context,
 * rootView and historyStore, which loadRecords and the click listeners all read. onResume and the
 * edit listeners call loadRecords, which rebuilds shift from the store and redraws every view. The
 * public shift field is what the time and note listeners change and save, so it must have been
 * loaded before they run.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.ui.dialogs.AppUtils;
import net.welvivan.shifttracking.R;

/**
 * The Today tab: today's shift with its start and end times ("-" when unset), the worked time,
 * the difference against the day plan and the note. Tapping the start, the end or the note edits
 * them by hand.
 */
public class TodayFragment extends Fragment {
    /**
     * Set in onAttach, with the activity as the fallback in onViewCreated; the listeners use it
     * for dialogs and resources.
     */
    public Context context;
    public Shift shift;
    public ShiftDatabaseHelper historyStore;
    public View rootView;
    /** The day and values last shown, so that a reload can tell a change from a plain refresh. */
    public String shownState = null;

    @Override
    public void onAttach(Context cc) {
        this.context = cc;
        super.onAttach(cc);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_today, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (this.context == null) {
            this.context = getActivity();
        }
        this.rootView = view;
        // A new helper is made per view creation; loadRecords needs both it and rootView.
        this.historyStore = new ShiftDatabaseHelper(this.context);
        TextView startText = view.findViewById(R.id.today_work_start);
        TextView endText = view.findViewById(R.id.today_work_end);
        // TodayStartTimeClickListener hands the picked time to RecordTimeSetListener, which sets the
        // start; TodayEndTimeClickListener hands it to TimeSetListener, which sets the end.
        startText.setOnClickListener(new TodayStartTimeClickListener(this, startText));
        endText.setOnClickListener(new TodayEndTimeClickListener(this, endText));
        view.findViewById(R.id.today_note).setOnClickListener(new NoteDialogClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so the day rolls over and trigger saves made meanwhile show.
        loadRecords();
    }

    /**
     * Reads today's shift from the store (a day with no row yet is shown unsaved; the first change
     * saves it) and fills the tab. When the same day shows other values than before, the day is
     * synced and the triggers restarted (RefreshRunnable).
     */
    public void loadRecords() {
        // Until onViewCreated has run there are no views to fill, so the call does nothing.
        if (this.rootView == null) {
            return;
        }
        // Shifts are stored under this day key, and findShift returns null for a day that has no
        // row.
        String today = AppUtils.getInstance().getTodayKey();
        Shift stored = this.historyStore.findShift(today);
        // The placeholder carries today's key, so the state string below and any later save use
        // the right day.
        if (stored == null) {
            stored = new Shift(this.context);
            stored.setDay(today);
            stored.setActive("0");
        }
        this.shift = stored;

        ((TextView) this.rootView.findViewById(R.id.today_date)).setText(DateFormat.format("EEEE, dd MMM yyyy", this.shift.date));
        // The day-off marker is shown whenever the shift's active flag is false.
        this.rootView.findViewById(R.id.today_day_off).setVisibility(this.shift.active ? View.GONE : View.VISIBLE);

        TextView startText = this.rootView.findViewById(R.id.today_work_start);
        TextView endText = this.rootView.findViewById(R.id.today_work_end);
        startText.setText(this.shift.workStart);
        endText.setText(this.shift.workEnd);
        // A time changed by hand (trigger "3") is drawn in colorDelete, as on the History tab.
        startText.setTextColor(this.context.getResources().getColor("3".equals(this.shift.workStartTrigger) ? R.color.colorDelete : R.color.colorTextDark));
        endText.setTextColor(this.context.getResources().getColor("3".equals(this.shift.workEndTrigger) ? R.color.colorDelete : R.color.colorTextDark));
        ((TextView) this.rootView.findViewById(R.id.today_work_time)).setText(this.shift.formatWorked());

        // Extra time wins over missing time; when neither is positive a bare "-" is shown.
        String difference = "-";
        if (this.shift.getExtraMillis() > 0) {
            difference = "+" + this.shift.formatExtra();
        } else if (this.shift.getMissingMillis() > 0) {
            difference = "-" + this.shift.formatMissing();
        }
        ((TextView) this.rootView.findViewById(R.id.today_overtime)).setText(difference);

        TextView noteText = this.rootView.findViewById(R.id.today_note);
        // Both an empty note and the "-" that NoteSaveListener stores for an emptied prompt show
        // the empty-note hint.
        if (this.shift.notes.isEmpty() || "-".equals(this.shift.notes)) {
            noteText.setText(R.string.today_note_empty);
        } else {
            noteText.setText(this.shift.notes);
        }

        // Joins the day key, start, end, note and active flag with "|", for example the day key
        // followed by "|08:00|-|-|true".
        String state = this.shift.getDayKey() + "|" + this.shift.workStart + "|" + this.shift.workEnd
                + "|" + this.shift.notes + "|" + this.shift.active;
        // A sync is posted only when the previous state is for the same day and differs from this
        // one; the first load (null), a new day or an unchanged reload post nothing. Posting to
        // rootView runs RefreshRunnable later on the UI thread, after loadRecords has returned.
        if (this.shownState != null && this.shownState.startsWith(this.shift.getDayKey() + "|")
                && !this.shownState.equals(state)) {
            this.rootView.post(new RefreshRunnable(this));
        }
        // Stored after the comparison, so the next call is compared with what is on screen now.
        this.shownState = state;
    }
}
