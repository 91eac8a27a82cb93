/*
 * Keeps a language code under the "language" setting and applies it by changing the default Locale
 * and the resources' configuration. setLocale(Context) rebuilds a context from the stored choice
 * and leaves it alone when none is stored. setLocale(Context, String) saves the code first and
 * then applies it.
 */
package app.ui.dialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.util.PreferenceUtils;

/**
 * Applies the language chosen under the "language" setting; an empty choice keeps the device's.
 */
public final class LocaleManager {

    private LocaleManager() {
    }

    public static String getLanguage(Context context) {
        String language = PreferenceUtils.getString(context, "language");
        // Reports the device default when nothing is stored; once applyLocale has run, that
        // default is the applied language.
        return language.isEmpty() ? Locale.getDefault().getLanguage() : language;
    }

    public static Context setLocale(Context context) {
        String language = PreferenceUtils.getString(context, "language");
        return language.isEmpty() ? context : applyLocale(context, language);
    }

    /** Stores the language and returns a context whose resources are in it. */
    public static Context setLocale(Context context, String language) {
        PreferenceUtils.putString(context, "language", language);
        return applyLocale(context, language);
    }

    private static Context applyLocale(Context context, String language) {
        // An empty choice goes back to the device's own language.
        Locale locale = language.isEmpty()
                ? Resources.getSystem().getConfiguration().getLocales().get(0) : new Locale(language);
        // setDefault changes formatting for the whole process, including the day keys and numbers
        // that AppUtils produces.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // updateConfiguration changes the given context's resources in place.
        // createConfigurationContext also hands the caller a new context built on the same
        // configuration.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
