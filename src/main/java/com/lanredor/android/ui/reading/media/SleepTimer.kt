/*
 * Models sleep-timer choices as a parcelable sealed type: either a fixed duration or the end of
 * the current chapter. Each variant supplies its own display string, its own Parcel format and its
 * own CREATOR, and presets lists the choices in the order they are offered.
 */
package com.lanredor.android.ui.reading.media

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.lanredor.android.R
import com.lanredor.android.utils.extensions.android.ParcelHelper
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

sealed class SleepTimer: Parcelable {
    data class Time(val duration: Duration): SleepTimer() {
        /**
         * The label uses whole minutes, so a 90-minute duration shows 90, and a 90-second duration
         * would show 1.
         */
        override fun getDisplayName(context: Context) =
            context.getString(R.string.sleep_timer_minutes, duration.inWholeMinutes)

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Writing and reading both go through ParcelHelper, so the two sides keep the same
            // parcel layout.
            ParcelHelper.writeDuration(duration, out, flags)
        }

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR = object : Parcelable.Creator<Time> {
                override fun createFromParcel(parcel: Parcel): Time =
                    Time(ParcelHelper.readDuration(parcel))

                override fun newArray(size: Int): Array<Time?> =
                    arrayOfNulls(size)
            }
        }
    }

    data object EndOfChapter: SleepTimer() {
        override fun getDisplayName(context: Context) =
            context.getString(R.string.end_of_chapter)

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Writes one int so the parcel holds a value for this variant; createFromParcel reads
            // it back to keep the read position in step, and ignores its value.
            out.writeInt(1)
        }

        @Suppress("unused")
        class EndOfChapterCreator: Parcelable.Creator<EndOfChapter> {
            override fun createFromParcel(parcel: Parcel): EndOfChapter {
                parcel.readInt()
                return EndOfChapter
            }

            override fun newArray(size: Int): Array<EndOfChapter?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val CREATOR = EndOfChapterCreator()
    }

    abstract fun getDisplayName(context: Context): String

    companion object {
        /**
         * Eight durations in ascending order from 5 to 120 minutes, followed by EndOfChapter as
         * the last choice.
         */
        @Suppress("MagicNumber")
        val presets: List<SleepTimer> = listOf(
            Time(5 .minutes),
            Time(10.minutes),
            Time(15.minutes),
            Time(30.minutes),
            Time(45.minutes),
            Time(60.minutes),
            Time(90.minutes),
            Time(120.minutes),
            EndOfChapter
        )
    }
}
