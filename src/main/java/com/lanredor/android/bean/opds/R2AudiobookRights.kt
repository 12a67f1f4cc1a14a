/*
 * Builds audiobook loan rights from a JSON-like map, reading the end time as an instant string and
 * turning it into a Date.
 */
package com.lanredor.android.bean.opds

import java.util.Date
import org.readium.r2.shared.util.Instant

/**
 * Yields null when the key is missing, holds a non-string value, or the parse returns null.
 */
private fun Map<String, Any?>.getInstant(key: String): kotlinx.datetime.Instant? =
    (this[key] as? String)
        ?.let { Instant.parse(it)?.toKotlinInstant() }

/**
 * The rights of an audiobook loan (the "http://www.feedbooks.com/audiobooks/rights" metadata): when
 * it ends.
 */
class R2AudiobookRights(val end: Date?) {

    companion object {
        fun fromJSON(json: Map<*, *>?): R2AudiobookRights? {
            @Suppress("UNCHECKED_CAST")
            val rights = json as? Map<String, Any?> ?: return null
            return R2AudiobookRights(rights.getInstant("end")?.let { Date(it.toEpochMilliseconds()) })
        }
    }
}
