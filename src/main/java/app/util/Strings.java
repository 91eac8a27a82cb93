/*
 * Static helpers used while building display rows and dialogs: string building and formatting,
 * filling row maps with labels, hours and multipliers, copying dialog window attributes, and
 * showing toasts.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Locale;
import java.util.Map;

import app.ui.dialogs.AppUtils;

/**
 * Small string and dialog snippets shared by the screens.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * Appends the formatted value and the separator to builder, and returns the default locale for
     * the next format call: hour 9 gives "09:".
     */
    public static Locale appendFormatted(Locale locale, String format, Object[] args, StringBuilder builder, String separator) {
        builder.append(String.format(locale, format, args));
        builder.append(separator);
        // The locale argument only shapes this one format; the returned value is always the
        // default locale.
        return Locale.getDefault();
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return builderOf(text);
    }

    /**
     * Puts the fragment's string resource under key and returns AppUtils for the next formatting.
     */
    public static AppUtils putLabel(Fragment fragment, int resId, Map<String, String> row, String key) {
        row.put(key, fragment.getResources().getString(resId));
        return AppUtils.getInstance();
    }

    /**
     * Puts the hours text under hoursKey and the multiplier under multiplierKey, and returns AppUtils
     * for the next formatting.
     */
    public static AppUtils putHoursAndMultiplier(Map<String, String> row, String hoursKey, String hours, float multiplier, String multiplierKey) {
        row.put(hoursKey, hours);
        // The float is joined as Java prints it: 1.5f gives "x1.5" and 1f gives "x1.0".
        row.put(multiplierKey, "x" + multiplier);
        return AppUtils.getInstance();
    }

    public static void copyWindowAttributes(Dialog dialog, WindowManager.LayoutParams params) {
        // Copies the dialog's current window attributes into params, overwriting what params held.
        params.copyFrom(dialog.getWindow().getAttributes());
    }

    public static String withExtension(String name, String extension) {
        // Plain concatenation with no dot added, so the extension must carry it: "shift" and
        // ".txt" give "shift.txt".
        return name + extension;
    }

    public static void showToast(Context context, int resId, Context toastContext, int duration) {
        // The text is resolved through context's resources, while the toast itself is made with
        // toastContext.
        Toast.makeText(toastContext, context.getResources().getString(resId), duration).show();
    }
}
