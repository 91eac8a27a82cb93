/*
 * A settings entry that shows a stored duration and opens a picker when its row is tapped. At bind
 * time, the summary view's tag names the preference key. The stored value is parsed as
 * milliseconds and shown through formatDuration, and the whole row gets a
 * PreferenceTimeClickListener built around this preference.
 */
package net.welvivan.shifttracking.classes;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;

import androidx.preference.PreferenceViewHolder;

import app.util.PreferenceUtils;

import app.ui.dialogs.AppUtils;
import app.ui.dialogs.PreferenceTimeClickListener;

import net.welvivan.shifttracking.R;

public class PreferenceTimePicker extends Preference {

    public final Context context;
    public PreferenceTimePicker(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    private PreferenceTimePicker(Context context, AttributeSet attributeSet,
                                  int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setLayoutResource(R.layout.preference_time_picker);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        TextView summaryTextView = (TextView)holder.findViewById(R.id.summary);
        // The layout's summary view must carry the preference key as its tag, and the stored text
        // must be a whole number of milliseconds for parseLong.
        String valueInMillis = PreferenceUtils.getString(context,(String)summaryTextView.getTag());
        long time = Long.parseLong(valueInMillis);
        String valueInText = AppUtils.getInstance().formatDuration(time, "-", context);
        summaryTextView.setText(valueInText);

        View viewRow = holder.itemView;
        viewRow.setOnClickListener(new PreferenceTimeClickListener(this));
    }

    /**
     * Walks the ContextWrapper chain through base contexts until it reaches an Activity; returns
     * null for null, or for a context that is neither an Activity nor a wrapper.
     */
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
}
