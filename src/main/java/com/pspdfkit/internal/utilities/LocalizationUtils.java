/*
 * Resolves UI strings and the current date or time as text for the user's locale. Every string
 * lookup goes through the localization listener held by LocalizationListenerProvider, passing the
 * first configured locale and an optional view. Date and time helpers format the current moment
 * using the system's date and time format settings for the given context.
 */
package com.pspdfkit.internal.utilities;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import com.pspdfkit.internal.utilities.logging.LogFormatter;
import com.pspdfkit.utils.PdfLog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class LocalizationUtils {
    private static final String ELLIPSIS_STRING = "…";

    private static final String LOG_TAG = "PSPDF.LocalizationUtils";

    @NonNull
    public static Locale getLocale(@NonNull Context context) {
        // Index 0 of the locale list is the user's top preferred locale.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    @NonNull
    public static String getLocalizedDate(@NonNull Context context) {
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    @NonNull
    public static String getLocalizedDateTime(@NonNull Context context) {
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        // The time is read once so the date and time parts describe the same instant, for example
        // not a date from before midnight with a time from after it.
        Date time = Calendar.getInstance().getTime();
        // Produces text such as the date part, a comma and space, then the time part, in that
        // fixed order.
        return String.format("%s, %s", dateFormat.format(time), timeFormat.format(time));
    }

    @NonNull
    public static String getLocalizedTime(@NonNull Context context) {
        return DateFormat.getTimeFormat(context).format(Calendar.getInstance().getTime());
    }

    @NonNull
    public static String getString(@NonNull Context context, @StringRes int resId, @Nullable View view) {
        return LocalizationListenerProvider.INSTANCE.getLocalizationListener().getLocalizedString(context, resId, getLocale(context), view);
    }

    @NonNull
    public static String getStringWithEllipsis(@NonNull Context context, @StringRes int resId) {
        // Appends the single ellipsis character after lookup, not three dots.
        return getString(context, resId).concat(ELLIPSIS_STRING);
    }

    /**
     * Builds a log line with the resource entry name, resolved text and view; the entry name
     * lookup can throw for an id it cannot find.
     */
    private static String formatLocalizeMessage(Context context, int resId, String str, View view) throws Exception {
        return LogFormatter.format("Localize [%s] to [%s] / [%s].", context.getResources().getResourceEntryName(resId), str, view);
    }

    private static String formatLocalizeMessageWithArgs(Context context, int resId, String str, View view) throws Exception {
        return LogFormatter.format("Localize [%s] to [%s] / [%s].", context.getResources().getResourceEntryName(resId), str, view);
    }

    @NonNull
    public static CharSequence getApplicationName(@NonNull final Context context) {
        // loadLabel falls back to the package name when the application has no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    @NonNull
    public static String getString(@NonNull final Context context, @StringRes final int resId) {
        // The cast makes the choice of the three-argument overload explicit, with no view.
        return getString(context, resId, (View) null);
    }

    public static String getStringWithEllipsis(@NonNull Context context, @StringRes int resId, Object... formatArgs) {
        // The null fills the view parameter and the format arguments are passed on for
        // substitution before the ellipsis is added.
        return getString(context, resId, null, formatArgs).concat(ELLIPSIS_STRING);
    }

    @NonNull
    public static String getQuantityString(@NonNull final Context context, @PluralsRes final int resId, @Nullable View view, final int quantity, final Object... formatArgs) {
        final String localizedQuantityString = LocalizationListenerProvider.INSTANCE.getLocalizationListener().getLocalizedQuantityString(context, resId, getLocale(context), view, quantity, formatArgs);
        // The log message is given as a lambda and includes the entry name, the quantity, the
        // result and the view.
        PdfLog.v(LOG_TAG, () -> LogFormatter.format("Localize qty [%s][%d] to [%s] / [%s].",
                context.getResources().getResourceEntryName(resId), quantity, localizedQuantityString, view));
        return localizedQuantityString;
    }

    @NonNull
    public static String getString(@NonNull final Context context, @StringRes final int resId, @Nullable View view, final Object... formatArgs) {
        // Unlike the view-only overload, this one forwards formatArgs so the listener can
        // substitute them into the string.
        return LocalizationListenerProvider.INSTANCE.getLocalizationListener().getLocalizedString(context, resId, getLocale(context), view, formatArgs);
    }
}
