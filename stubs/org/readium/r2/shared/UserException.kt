/*
 * Stand-in for Readium's UserException (org.readium.kotlin-toolkit, which no registry serves): the
 * members the app calls, written from its callers.
 */
package org.readium.r2.shared

import android.content.Context

/** An exception whose message can be shown to the user. */
open class UserException(message: String, cause: Throwable? = null) : Exception(message, cause) {

    /** The message for the user; with [includesDebugInfo], the cause's message is added. */
    open fun getUserMessage(context: Context, includesDebugInfo: Boolean = false): String {
        val debugInfo = cause?.message?.takeIf { includesDebugInfo }
        return if (debugInfo == null) message!! else "$message ($debugInfo)"
    }
}
