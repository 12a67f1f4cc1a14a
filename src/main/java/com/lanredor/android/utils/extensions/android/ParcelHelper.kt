package com.lanredor.android.utils.extensions.android

import android.os.Parcel
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** Writes and reads values that Parcel has no method for. */
object ParcelHelper {

    /** Written in whole milliseconds; [readDuration] reads it back. */
    fun writeDuration(duration: Duration, out: Parcel, flags: Int) {
        out.writeLong(duration.inWholeMilliseconds)
    }

    fun readDuration(parcel: Parcel): Duration = parcel.readLong().milliseconds
}
