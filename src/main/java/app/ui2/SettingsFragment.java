/*
 * Shows the preference screen built from R.xml.settings and handles changes while the fragment is
 * resumed. A change to "language" applies the new locale, starts MainActivity and finishes the
 * current activity. A change to any other key reschedules today's base alarm and the following
 * ones. context comes from onAttach, or from getActivity if onCreatePreferences runs while it is
 * still null.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import app.trigger.AlarmScheduler;
import app.ui.dialogs.LocaleManager;
import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;

public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The locale, intent and alarm calls in onSharedPreferenceChanged all use this, so it must be
     * set before any change arrives.
     */
    public Context context;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
                // context is taken here only if onAttach has not already set it.
                if (context == null) {
                    context = getActivity();
                    return;
                }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes this listener, which onResume adds again, so changes are heard only between those two
        // calls.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        if ("language".equals(str)) {
            Log.d("HYST", "prefs.getString " + sharedPreferences.getString(str, "en"));
            // "en" is used when the key has no stored value.
            LocaleManager.setLocale(this.context, sharedPreferences.getString(str, "en"));
            Intent intent = new Intent(this.context, MainActivity.class);
            // MainActivity is started and the current activity finished, so the new language
            // appears in a newly started activity instead of the current one.
            startActivity(intent);
                // getActivity is null once the fragment is detached; then the new activity is
                // still started, but nothing is finished.
                if (getActivity() != null) {
                    getActivity().finish();
                    return;
                }
                return;
        }
        // Every key other than "language" reaches here, even ones unrelated to timing, and each
        // such change reschedules both today's alarm and the next ones.
        AlarmScheduler mAlarmScheduler = new AlarmScheduler();
        mAlarmScheduler.scheduleTodayBaseAlarm(this.context, false);
        mAlarmScheduler.scheduleNextBaseAlarms(this.context);
    }
}
