/*
 * Stand-in for Readium's Instant (org.readium.kotlin-toolkit, which no registry serves): the
 * members the app calls, written from its callers.
 */
package org.readium.r2.shared.util

/** A point in time, read from an ISO 8601 date-time. */
class Instant private constructor(private val value: kotlinx.datetime.Instant) {

    fun toKotlinInstant(): kotlinx.datetime.Instant = value

    companion object {
        /** Null when [input] is not an ISO 8601 date-time. */
        fun parse(input: String): Instant? =
            try {
                Instant(kotlinx.datetime.Instant.parse(input))
            } catch (e: IllegalArgumentException) {
                null
            }
    }
}
