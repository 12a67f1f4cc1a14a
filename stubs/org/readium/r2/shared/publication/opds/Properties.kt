/*
 * Stand-in for Readium's OPDS link properties (org.readium.kotlin-toolkit, which no registry
 * serves): the members the app calls, written from its callers. They read the OPDS 2 members of a
 * link's properties.
 */
package org.readium.r2.shared.publication.opds

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject
import org.readium.r2.shared.opds.Acquisition
import org.readium.r2.shared.opds.Availability
import org.readium.r2.shared.opds.Copies
import org.readium.r2.shared.opds.Holds
import org.readium.r2.shared.opds.Price
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Properties
import org.readium.r2.shared.publication.Publication

/** The number of items behind a navigation or facet link. */
val Properties.numberOfItems: Int?
    get() = (this["numberOfItems"] as? Number)?.toInt()

val Properties.price: Price?
    get() = (this["price"] as? Map<*, *>)?.let { price ->
        val currency = price["currency"] as? String ?: return null
        Price(currency, (price["value"] as? Number)?.toDouble() ?: return null)
    }

val Properties.indirectAcquisitions: List<Acquisition>
    get() = acquisitions(this["indirectAcquisition"])

private fun acquisitions(json: Any?): List<Acquisition> = (json as? List<*>).orEmpty().mapNotNull { acquisition ->
    (acquisition as? Map<*, *>)?.let { map ->
        (map["type"] as? String)?.let { Acquisition(it, acquisitions(map["child"])) }
    }
}

val Properties.holds: Holds?
    get() = (this["holds"] as? Map<*, *>)?.let { Holds((it["total"] as? Number)?.toInt(), (it["position"] as? Number)?.toInt()) }

val Properties.copies: Copies?
    get() = (this["copies"] as? Map<*, *>)?.let { Copies((it["available"] as? Number)?.toInt()) }

val Properties.availability: Availability?
    get() = (this["availability"] as? Map<*, *>)?.let { availability ->
        val state = Availability.State.entries.firstOrNull { it.value == availability["state"] } ?: return null
        Availability(state, date(availability["since"]), date(availability["until"]))
    }

/** An ISO 8601 date-time, with or without milliseconds, or a date alone (midnight UTC). */
private fun date(value: Any?): Date? = (value as? String)?.let { string ->
    listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd").firstNotNullOfOrNull { pattern ->
        val format = SimpleDateFormat(pattern, Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC"); isLenient = false }
        try {
            format.parse(string)
        } catch (e: Exception) {
            null
        }
    }
}

/** The link to the authentication document that protects the resource. */
val Properties.authenticate: Link?
    get() = (this["authenticate"] as? Map<*, *>)?.let { Link.fromJSON(JSONObject(it)) }

/** The publication's images (covers and thumbnails). */
val Publication.images: List<Link>
    get() = subcollections["images"].orEmpty().flatMap { it.links }
