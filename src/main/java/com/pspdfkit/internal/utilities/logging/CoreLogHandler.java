/*
 * Takes messages passed to the NativePlatformLogger log callback and forwards them to PdfLog,
 * mapping each native level to a PdfLog method. A null tag is replaced with this class's own tag
 * before forwarding.
 */
package com.pspdfkit.internal.utilities.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.jni.NativeLoggingLevel;
import com.pspdfkit.internal.jni.NativePlatformLogger;
import com.pspdfkit.utils.PdfLog;

public class CoreLogHandler extends NativePlatformLogger {

    private final String LOG_TAG = "PSPDF.CoreLogHandler";

    @Override
    public void log(@NonNull NativeLoggingLevel level, @Nullable String tag, @Nullable String message) {
        if (tag == null) {
            tag = LOG_TAG;
        }
        switch (level) {
            // CRITICAL has no level of its own here and is logged at the same error level as
            // ERROR.
            case CRITICAL:
            case ERROR:
                PdfLog.e(tag, message);
                break;
            case WARN:
                PdfLog.w(tag, message);
                break;
            case INFO:
                PdfLog.i(tag, message);
                break;
            case DEBUG:
                PdfLog.d(tag, message);
                break;
            // TRACE is the lowest level and maps to verbose; levels without a case here are not
            // logged.
            case TRACE:
                PdfLog.v(tag, message);
                break;
        }
    }
}
