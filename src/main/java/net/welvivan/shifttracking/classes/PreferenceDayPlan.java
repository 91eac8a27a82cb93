/*
 * A settings entry that draws a weekly plan, one row per non-empty weekday name. Each row has an
 * on/off switch, a start time, an end time and a break duration, or a day-off label while the
 * switch is off. Every control reads and writes a preference keyed by a prefix (active, start,
 * end, break) plus the day's number. The switch, the fields and the listeners find each other
 * through view tags. Time and break fields open a TimePickerDialogFragment through the hosting
 * MainActivity, while the switch flips its row's visibility and saves "1" or "0" itself.
 */
package net.welvivan.shifttracking.classes;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.switchmaterial.SwitchMaterial;

import app.util.PreferenceUtils;

import app.ui.dialogs.TimePickerDialogFragment;
import app.ui.dialogs.AppUtils;
import app.ui.dialogs.DayPlanTimeSetListener;
import app.ui.dialogs.DayPlanDurationTimeSetListener;

import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;

public class PreferenceDayPlan extends Preference {

    public final Context context;

    public PreferenceDayPlan(Context context, AttributeSet attributeSet) {
        this(context,attributeSet,0);
    }

    private PreferenceDayPlan(Context context, AttributeSet attributeSet,
                               int defStyleAttr) {
        super(context,attributeSet,defStyleAttr);
        // preference_day_plan supplies the frame; the day rows are added into its days_panel at
        // bind time.
        setLayoutResource(R.layout.preference_day_plan);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        view.setClickable(false);
        LinearLayout holidayPanel = (LinearLayout)holder.findViewById(R.id.days_panel);
        // Binding can repeat on the same recycled view, so rows from an earlier bind are removed
        // first; otherwise the week would be appended twice.
        if(holidayPanel.getChildCount()>0){
            holidayPanel.removeAllViews();
        }
        int padding = context.getResources().getDimensionPixelSize(R.dimen.day_plan_item_padding);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.day_plan_item_margin);
        // Rows split their width by weight. An active row shares space 5:3:3:2 between switch,
        // start, end and break (13 parts). A day-off row shares it 5:9 between switch and label,
        // because GONE views take no space. Each view gets width 0 so that only the weights
        // decide. These param objects are shared by all rows.
        LinearLayout.LayoutParams param_switch = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param_switch.weight = 5;
        param_switch.setMargins(0,margin,0,margin);
        LinearLayout.LayoutParams param_action = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param_action.weight = 3;
        param_action.setMargins(margin,margin,0,margin);
        LinearLayout.LayoutParams param_action2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param_action2.weight = 2;
        param_action2.setMargins(margin,margin,0,margin);
        LinearLayout.LayoutParams param_holiday_text = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param_holiday_text.weight = 9;
        param_holiday_text.setMargins(margin,margin,0,margin);
        String[] daysOfWeek = context.getResources().getStringArray(R.array.weekdays);
        // Day numbers count only non-empty names: for entries "", A, B, the name A gets 1 (keys
        // active1, start1, ...) and B gets 2.
        int weekDay = 1;
        for(String dayOfWeek : daysOfWeek) {
            if(!"".equals(dayOfWeek)){
                LinearLayout daysItem = new LinearLayout(context);
                daysItem.setOrientation(LinearLayout.HORIZONTAL);
                String workingDayKey = "active" + weekDay;
                // A day is working only when its stored value is exactly "1"; any other value
                // shows the day-off layout.
                boolean visible = "1".equals(PreferenceUtils.getString(context, workingDayKey));

                SwitchMaterial switchMaterial = new SwitchMaterial(context, null);
                switchMaterial.setText(dayOfWeek);
                // The tag is the preference key that checkedChangeListener writes to.
                switchMaterial.setTag("active" + weekDay);
                switchMaterial.setWidth(0);
                switchMaterial.setMinimumHeight(0);
                switchMaterial.setHeight(0);
                switchMaterial.setCompoundDrawablePadding(0);
                switchMaterial.setLayoutParams(param_switch);
                switchMaterial.setChecked(visible);
                switchMaterial.setPadding(padding, padding, padding, padding);
                switchMaterial.setOnCheckedChangeListener(checkedChangeListener);

                TextView holidayTextView = new TextView(context);
                // checkedChangeListener recognises this label by the tag "holiday_text" and treats
                // every other non-switch child as a time field.
                holidayTextView.setTag("holiday_text");
                holidayTextView.setText(context.getString(R.string.my_day_off));
                holidayTextView.setPadding(padding, padding, padding, padding);
                holidayTextView.setBackgroundResource(R.drawable.bg_gray_circle);
                holidayTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                holidayTextView.setGravity(Gravity.CENTER_VERTICAL);
                holidayTextView.setTextColor(context.getResources().getColor(R.color.colorWhite));
                holidayTextView.setWidth(0);
                holidayTextView.setLayoutParams(param_holiday_text);
                // The opposite of the three time fields: shown only while the day is off.
                holidayTextView.setVisibility(visible ? View.GONE : View.VISIBLE);

                TextView textViewStart = new TextView(context);
                // The tag doubles as the preference key for the stored start text.
                textViewStart.setTag("start" + weekDay);
                String startInText = PreferenceUtils.getString(context,(String)textViewStart.getTag());
                textViewStart.setText(startInText);
                textViewStart.setPadding(padding, padding, padding, padding);
                textViewStart.setBackgroundResource(R.drawable.bg_white_oval2);
                textViewStart.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textViewStart.setGravity(Gravity.CENTER_VERTICAL);
                // The content description, the day name plus the field label, is also passed to
                // TimePickerDialogFragment when the field is clicked.
                textViewStart.setContentDescription(
                        dayOfWeek + " - " +
                                context.getResources().getString(R.string.work_start_time));
                textViewStart.setOnClickListener(dayClickListener);
                textViewStart.setWidth(0);
                textViewStart.setLayoutParams(param_action);
                textViewStart.setVisibility(visible ? View.VISIBLE : View.GONE);

                TextView textViewEnd = new TextView(context);
                textViewEnd.setTag("end" + weekDay);
                String endInText = PreferenceUtils.getString(context,(String)textViewEnd.getTag());
                textViewEnd.setText(endInText);
                textViewEnd.setPadding(padding, padding, padding, padding);
                textViewEnd.setBackgroundResource(R.drawable.bg_white_oval2);
                textViewEnd.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textViewEnd.setGravity(Gravity.CENTER_VERTICAL);
                textViewEnd.setContentDescription(
                        dayOfWeek + " - " +
                                context.getResources().getString(R.string.work_end_time));
                textViewEnd.setOnClickListener(dayClickListener);
                textViewEnd.setWidth(0);
                textViewEnd.setLayoutParams(param_action);
                textViewEnd.setVisibility(visible ? View.VISIBLE : View.GONE);

                TextView textViewDuration = new TextView(context);
                textViewDuration.setTag("break" + weekDay);
                // The break is stored as milliseconds in text form and shown through
                // formatDuration; the raw stored value, not this text, seeds the duration picker.
                String durationMillis = PreferenceUtils.getString(context,(String)textViewDuration.getTag());
                String durationInText = AppUtils.getInstance().formatDuration(
                                Long.parseLong(durationMillis),
                                "-", context);
                textViewDuration.setText(durationInText);
                textViewDuration.setPadding(padding, padding, padding, padding);
                textViewDuration.setBackgroundResource(R.drawable.bg_white_oval2);
                textViewDuration.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textViewDuration.setGravity(Gravity.CENTER_VERTICAL);
                textViewDuration.setContentDescription(
                        dayOfWeek + " - " +
                        context.getResources().getString(R.string.break_time));
                textViewDuration.setOnClickListener(breakClickListener);
                textViewDuration.setWidth(0);
                textViewDuration.setLayoutParams(param_action2);
                textViewDuration.setVisibility(visible ? View.VISIBLE : View.GONE);

                // Order here only sets the on-screen layout; the change listener walks all
                // children and tells them apart by type and tag.
                daysItem.addView(switchMaterial);
                daysItem.addView(textViewStart);
                daysItem.addView(textViewEnd);
                daysItem.addView(textViewDuration);
                daysItem.addView(holidayTextView);

                holidayPanel.addView(daysItem);

                weekDay++;
            }
        }
    }


    /**
     * One listener serves every start and end field; the clicked view itself identifies the day
     * and the field.
     */
    public final View.OnClickListener dayClickListener = new TimeClickListener();
    /**
     * Opens a picker seeded with the field's current text and its content description, and gives
     * DayPlanTimeSetListener this listener and the field. Nothing is shown when no Activity is
     * found; a found Activity is used as MainActivity.
     */
    public final class TimeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //noinspection ConstantConditions
            TextView textView = (TextView)v;
            // Setup time picker dialog
            DialogFragment mTimePicker = new TimePickerDialogFragment(
                    context, textView.getContentDescription().toString(), textView.getText().toString(),
                    new DayPlanTimeSetListener(this, textView));

            //show time picker dialog
            if(findActivity(context)!=null){
                mTimePicker.show(((MainActivity) findActivity(context)).getSupportFragmentManager(), "TimePicker");
            }
        }
    };

    /**
     * Like dayClickListener, but seeds the picker with the stored break value looked up by the
     * field's tag, and opens the picker in duration mode.
     */
    public final View.OnClickListener breakClickListener = new DurationClickListener();
    public final class DurationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //noinspection ConstantConditions
            TextView textView = (TextView)v;
            // Setup time picker dialog
            DialogFragment mTimePicker = new TimePickerDialogFragment(
                    context, textView.getContentDescription().toString(),
                    PreferenceUtils.getString(context, (String)textView.getTag())
                    , new DayPlanDurationTimeSetListener(this, textView), TimePickerDialogFragment.MODE_DURATION);

            // show time picker dialog
            if(findActivity(context)!=null) {
                mTimePicker.show(((MainActivity) findActivity(context)).getSupportFragmentManager(), "TimePicker");
            }
        }
    };

    /**
     * When a switch is toggled, every sibling except the switch flips visibility: the day-off
     * label shows when off and the time fields show when on. The switch's tag key is then saved as
     * "1" or "0", the same values onBindViewHolder tests. Nothing changes if the switch has no
     * parent.
     */
    public final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ViewGroup parentView = ((ViewGroup)buttonView.getParent());
            if(parentView != null){
                for(int i=0;i< parentView.getChildCount();i++){
                    View v = parentView.getChildAt(i);
                    if(!(v instanceof SwitchMaterial)) {
                        // Every non-switch child got a tag in onBindViewHolder, so getTag() is
                        // non-null here.
                        if ("holiday_text".equals(v.getTag().toString())) {
                            v.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                        }else{
                            v.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        }
                    }
                }

                String workingDayKey = (String) buttonView.getTag();
                PreferenceUtils.putString(context, workingDayKey, isChecked ? "1" : "0");
            }
        }
    };

    /**
     * Returns the context when it is an Activity, otherwise its base context when that is one,
     * else null; only one level of wrapping is looked through.
     */
    public static Activity findActivity(Context context) {
        Activity activity = null;
        if (context != null) {
            if (context instanceof Activity)
                activity = (Activity) context;
            else if (((ContextThemeWrapper) context).getBaseContext() instanceof Activity)
                activity = (Activity) ((ContextThemeWrapper) context).getBaseContext();
        }
        return activity;
    }

}
