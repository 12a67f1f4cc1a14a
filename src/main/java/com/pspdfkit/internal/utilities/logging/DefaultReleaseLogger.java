/*
 * A Logcat logger that accepts only messages passing the base filter whose level is Log.INFO or
 * higher, so verbose and debug messages are dropped.
 */
package com.pspdfkit.internal.utilities.logging;

import android.util.Log;

import androidx.annotation.NonNull;

import com.pspdfkit.utils.LogCatLogger;

public class DefaultReleaseLogger extends LogCatLogger {

    @Override
    public final boolean isLogged(final int level, @NonNull final String tag) {
        return super.isLogged(level, tag) && level >= Log.INFO;
    }
}
