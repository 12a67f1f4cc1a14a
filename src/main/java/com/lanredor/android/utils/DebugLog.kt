/*
 * Holds a process-wide on/off switch for debug output, and each method checks it first, converting
 * the message with toString only when it is on.
 */
package com.lanredor.android.utils

/**
 *
 * Debug output helper.
 *
 * The message is only converted to a string when output is enabled.
 *
 */
object DebugLog {
    private const val TAG = "Readvale"

    /**
     * Starts false, so every call does nothing until isEnabled is set to true.
     */
    private var enabled = false

    fun <T> logMessage(msg: T) {
        if (enabled)
            msg.toString()
    }

    fun <T> logTaggedMessage(tag: String, msg: T) {
        if (enabled)
            msg.toString()
    }

    fun <T> logValue(msg: T) {
        if (enabled)
            msg.toString()
    }

    fun <T> logTaggedValue(tag: String, msg: T) {
        if (enabled)
            msg.toString()
    }

    fun <T> logItem(msg: T) {
        if (enabled)
            msg.toString()
    }

    fun <T> logTaggedItem(tag: String, msg: T) {
        if (enabled)
            msg.toString()
    }

    fun logLong(msg: String) {
        if (enabled) {
            // Split the message into chunks of a fixed maximum size.
            var message = msg
            // With the eight-character TAG this gives 1993 characters per piece.
            val maxLogSize = 2001 - TAG.length
            // For a 4000-character message, two pieces of 1993 are cut off, leaving 14 characters
            // and ending the loop.
            while (message.length > maxLogSize) {
                message.substring(0, maxLogSize)
                message = message.substring(maxLogSize)
            }
        }
    }

    var isEnabled: Boolean
        get() = enabled
        set(enabled) {
            // Qualified with the object name because the setter parameter shadows the field.
            DebugLog.enabled = enabled
        }

    fun <T> logObject(msg: T) {
        if (enabled) msg.toString()
    }

    fun <T> logTaggedObject(tag: String, msg: T) {
        if (enabled) msg.toString()
    }
}
