package com.pspdfkit.internal.preferences

import android.content.Context
import android.content.SharedPreferences
import com.pspdfkit.internal.utilities.StrictModeUtils

/**
 * This class wraps [SharedPreferences] class and synchronously reads a particular preferences file.
 * Using [SharedPreferences] without this wrap can cause StrictMode disk reads violations.
 *
 * @param context The [Context] which is used to access shared preferences.
 * @param name A name of shared preferences file.
 */
class Preferences(context: Context, name: String) {

    /**
     * A [SharedPreferences] instance where all read operations will be performed.
     */
    val preferences: SharedPreferences =
        StrictModeUtils.ignoreDiskReadsStrictModeViolation { context.getSharedPreferences(name, Context.MODE_PRIVATE) }

    fun contains(key: String): Boolean {
        return preferences.contains(key)
    }

    /**
     * Edits reach the file only after commit or apply.
     */
    fun edit(): SharedPreferences.Editor {
        return preferences.edit()
    }

    /**
     * This function may trigger disc I/O so it is be better to use [StrictMode.allowThreadDiskReads] prior to calling it.
     */
    fun getAll(): Map<String, *> {
        // Unlike the typed getters, this read is not wrapped, so the caller decides whether disk
        // reads are allowed.
        return preferences.all
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        // Wrapped because a read can block until the file is loaded from disk; a value stored
        // under another type throws ClassCastException.
        return StrictModeUtils.ignoreDiskReadsStrictModeViolation { preferences.getBoolean(key, defaultValue) }
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        return StrictModeUtils.ignoreDiskReadsStrictModeViolation { preferences.getFloat(key, defaultValue) }
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return StrictModeUtils.ignoreDiskReadsStrictModeViolation { preferences.getInt(key, defaultValue) }
    }

    /**
     * Returns null when the key is missing and defaultValue is null.
     */
    fun getString(key: String, defaultValue: String?): String? {
        return StrictModeUtils.ignoreDiskReadsStrictModeViolation { preferences.getString(key, defaultValue) }
    }
}
