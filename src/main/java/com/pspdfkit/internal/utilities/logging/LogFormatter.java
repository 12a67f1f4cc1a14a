package com.pspdfkit.internal.utilities.logging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Formatter class for log messages. This class formats messages that can be formatted using {@link String#format(String, Object...)}.
 */
public class LogFormatter {

    /**
     * Formats log messages using {@link String#format(String, Object...)} and returns the string representation.
     *
     * @param format A string containing one or more format tags.
     * @param args Arguments referenced by the format specifiers in the format string.
     * @return The formatted string.
     */
    @NonNull
    public static String format(@NonNull final String format, @NonNull final Object... args) {
        // Uses the device locale, so numbers follow local conventions, e.g. "%.1f" of 1.5 gives
        // "1,5" under a German locale.
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * If necessary, formats log messages using {@link String#format(String, Object...)} and returns the string representation.
     * If {@code throwable} is given, its stack trace is appended to the formatted message.
     *
     * @param throwable A {@link Throwable} instance to log.
     * @param format A string containing one or more format tags.
     * @param args Arguments referenced by the format specifiers in the format string.
     * @return The formatted string.
     */
    @NonNull
    public static String format(@Nullable final Throwable throwable, @Nullable final String format, @NonNull final Object[] args) {
        if (format != null) {
            String resultMessage = format;
            // Without args the format is returned verbatim, so a literal '%' in a plain message is
            // not parsed and cannot throw.
            if (args.length > 0) {
                resultMessage = format(format, args);
            }
            if (throwable != null) {
                resultMessage += '\n' + Log.getStackTraceString(throwable);
            }
            return resultMessage;
        }

        // With no format only the stack trace is returned; Android gives an empty string for a
        // null throwable.
        return Log.getStackTraceString(throwable);
    }
}
