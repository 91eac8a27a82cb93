package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.trigger.AlarmScheduler;
import app.ui.dialogs.LocaleManager;
import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;

/**
 * Settings screen built from R.xml.settings. A language change restarts MainActivity; any other
 * preference change reschedules the base alarms.
 */
public class SettingsFragment extends c.p.f_2 implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    public Context context;

    @Override
    public void F0(Bundle savedInstanceState, String rootKey) {
        c.p.j preferenceManager = this.Z;
        if (preferenceManager != null) {
            Context themedContext = t0();
            preferenceManager.e = true;
            c.p.i preferenceInflater = new c.p.i(themedContext, preferenceManager);
            XmlResourceParser xml = themedContext.getResources().getXml(R.xml.settings);
            try {
                Preference root = preferenceInflater.c(xml, null);
                PreferenceScreen preferenceScreen = (PreferenceScreen) root;
                Preference preference = preferenceScreen;
                preference.s(preferenceManager);
                SharedPreferences.Editor editor = preferenceManager.d;
                if (editor != null) {
                    editor.apply();
                }
                preferenceManager.e = false;
                // A rootKey must name a nested PreferenceScreen, otherwise an
                // IllegalArgumentException is thrown.
                if (rootKey != null) {
                    preference = preferenceScreen.K(rootKey);
                    if (!(preference instanceof PreferenceScreen)) {
                        throw new IllegalArgumentException(
                                "Preference object with key " + rootKey
                                        + " is not a PreferenceScreen");
                    }
                }
                PreferenceScreen preferenceScreen2 = (PreferenceScreen) preference;
                c.p.j preferenceManager2 = Z;
                boolean changed = false;
                // The screen is replaced only when it differs from the current one. Only then is a
                // message queued, and never twice, because a pending message is checked for first.
                if (preferenceScreen2 != preferenceManager2.g) {
                    PreferenceGroup preferenceGroup = preferenceManager2.g;
                    if (preferenceGroup != null) {
                        preferenceGroup.w();
                    }
                    preferenceManager2.g = preferenceScreen2;
                    changed = true;
                }
                if (changed && (preferenceScreen2 != null)) {
                    b0 = true;
                    if ((c0) && (!e0.hasMessages(1))) {
                        e0.obtainMessage(1).sendToTarget();
                    }
                }
                // context is taken here only if N has not already set it.
                if (context == null) {
                    context = m();
                    return;
                }
                return;
            } finally {
                xml.close();
            }
        }
        throw new RuntimeException("This should be called after super.onCreate.");
    }

    @Override
    public void N(Context context) {
        super.N(context);
        this.context = context;
    }

    @Override
    public void c0() {
        H = true;
        // Removes this listener, which g0 adds again, so changes are heard only between those two
        // calls.
        Z.g.l().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void g0() {
        H = true;
        Z.g.l().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void k0(View view, Bundle bundle) {
        super.k0(view, bundle);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        // A language change applies the new locale, falling back to "en", then starts MainActivity
        // and finishes the current activity. Without a host this throws.
        if ("language".equals(str)) {
            Log.d("HYST", "prefs.getString " + sharedPreferences.getString(str, "en"));
            LocaleManager.setLocale(this.context, sharedPreferences.getString(str, "en"));
            Intent intent = new Intent(this.context, MainActivity.class);
            c.l.b.z host = this.x_2;
            if (host != null) {
                c.i.c.a.a_2.b(host.g, intent, null);
                if (j() != null) {
                    j().finish();
                    return;
                }
                return;
            }
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        // Every other key, including ones unrelated to timing, reschedules today's and the next
        // base alarms.
        AlarmScheduler mAlarmScheduler = new AlarmScheduler();
        mAlarmScheduler.scheduleTodayBaseAlarm(this.context, false);
        mAlarmScheduler.scheduleNextBaseAlarms(this.context);
    }
}
