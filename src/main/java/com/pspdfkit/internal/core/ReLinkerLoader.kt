/*
 * Loads a native library by name through ReLinker, passing a fixed version string along with the
 * caller's context.
 */
package com.pspdfkit.internal.core

import android.content.Context
import com.getkeepsafe.relinker.ReLinker

object ReLinkerLoader {

    private const val LOG_TAG = "PSPDF.ReLinkerLoader"

    fun loadLibrary(context: Context?, libraryName: String) {
        ReLinker.loadLibrary(context, libraryName, "2024.4.0")
    }

    private class Logger : ReLinker.Logger {
        override fun log(message: String) {
        }
    }
}
