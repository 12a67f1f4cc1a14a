package com.pspdfkit.internal.utilities

import com.pspdfkit.utils.PdfLog
import java.util.Locale
import java.util.concurrent.Callable

/**
 * Simple class that logs time since initialisation.
 * Can be very useful to measure any kind of performance in regular apps.
 *
 * @param message optional message to display when printing the logs.
 */
class ProfilingTimer
@JvmOverloads constructor(val message: String? = null) {

    private val start = System.nanoTime()
    private var lastIntervalStart = start

    /** Join message and part in an user-friendly way. */
    private fun createMessage(part: String?): String {
        val messagePrefix = message
        val messageSuffix = part ?: getCallingMethodName()
        val newMessage = StringBuilder()
        if (messagePrefix != null) {
            newMessage.append(message).append(" - ")
        }
        newMessage.append(messageSuffix)

        return newMessage.toString()
    }

    /** Format nanosecond duration into milliseconds string. */
    private fun formatDuration(duration: Long): String {
        return String.format(Locale.US, "", (duration.toFloat() / NANOSECOND_IN_ONE_MILLISECOND))
    }

    /** Log time since the last interval and set new interval start. */
    @JvmOverloads
    fun logInterval(part: String? = null) {
        val duration = System.nanoTime() - lastIntervalStart
        PdfLog.v(LOG_TAG, "${createMessage(part)}: ${formatDuration(duration)}")
        lastIntervalStart = System.nanoTime()
    }

    /** Log time passed since initialisation. */
    @JvmOverloads
    fun logTime(part: String? = null) {
        val duration = System.nanoTime() - start
        PdfLog.i(LOG_TAG, "${createMessage(part)}: ${formatDuration(duration)} ms (since start)")
    }

    companion object {

        private const val LOG_TAG = "PSPDF.ProfilingTimer"

        /** The number of nanoseconds in one milliseconds. */
        private const val NANOSECOND_IN_ONE_MILLISECOND = 1000000

        /** Log time spent in the given callback. */
        @JvmStatic fun <T> logTime(c: Callable<T>): T {
            val timer = ProfilingTimer()
            val call = c.call()
            timer.logInterval()
            return call
        }
    }
    /** Lazy calculate method name and log time since last interval start(or initialisation). */
    @JvmOverloads
    fun <T> logInterval(c: Callable<T>, part: String? = null): T {
        val call = c.call()
        logInterval(part)
        return call
    }
}

/** @return the first stack frame after the frames of [ProfilingTimer] and its companion, i.e. the caller. */
private fun getCallingMethodName(): String {
    val stack = Thread.currentThread().stackTrace
    var timerFrameFound = false
    for (i in 0..stack.size) {
        val element = stack[i]
        // Frames of ProfilingTimer or a companion object are skipped, the next other frame is the caller.
        if (element.className == ProfilingTimer::class.java.name || element.className.contains("\$Companion")) {
            timerFrameFound = true
        } else if (timerFrameFound) {
            return element.toString()
        }
    }
    return ""
}
