/*
 * Turns sleep timer start and cancel calls into custom media session commands. The session side
 * must handle these command strings. The duration travels as milliseconds under DURATION_KEY, and
 * no result receiver is passed.
 */
package com.lanredor.android.utils.media

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import kotlin.time.Duration

private const val START_SLEEP_TIMER_COMMAND =
    "com.lanredor.android.AudiobookService.COMMAND_START_SLEEP_TIMER"
private const val CANCEL_SLEEP_TIMER_COMMAND =
    "com.lanredor.android.AudiobookService.COMMAND_CANCEL_SLEEP_TIMER"
private const val DURATION_KEY =
    "duration"

fun MediaControllerCompat.cancelSleepTimer() {
    sendCommand(CANCEL_SLEEP_TIMER_COMMAND, null, null)
}

fun MediaControllerCompat.startSleepTimer(duration: Duration) {
    val extras = Bundle().apply {
        // inWholeMilliseconds drops fractions, so 90.5 s becomes 90500 and 1.9 ms becomes 1.
        putLong(DURATION_KEY, duration.inWholeMilliseconds)
    }
    sendCommand(START_SLEEP_TIMER_COMMAND, extras, null)
}
