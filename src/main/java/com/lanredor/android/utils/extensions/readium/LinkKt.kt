/*
 * Helpers over Readium links for OPDS catalogs. They filter links by rel or media type, localize
 * titles from app string resources, and resolve the media type a link finally delivers through
 * nested indirect acquisitions. They also read flags from rels and link properties.
 */
package com.lanredor.android.utils.extensions.readium

import android.content.Context

import com.lanredor.android.utils.extensions.anyMatch

import org.json.JSONArray
import org.readium.r2.shared.opds.Acquisition
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.opds.indirectAcquisitions
import org.readium.r2.shared.util.mediatype.MediaType

fun List<Link>.filterByRelPrefix(prefix: String): List<Link> =
    filter {
        it.rels.any { rel ->
            rel.startsWith(prefix)
        }
    }

fun List<Link>.findByMediaType(vararg mediaTypes: MediaType): Link? =
    firstOrNull {
        it.mediaType.matchesAny(*mediaTypes)
    }

fun Link.Companion.localizeTitles(context: Context, json: JSONArray?) =
    fromJSONArray(json).map {
        val resId = it.title?.let { title -> context.resources.getIdentifier(title, "string", context.packageName) }

        // getIdentifier returns 0 when no string resource is named after the title, so such links,
        // and links without a title, keep their original title.
        if ((resId ?: 0) > 0)
            it.copy(title = context.getString(resId!!))
        else
            it
    }

fun List<Acquisition>.acquisitionsMediaType(): MediaType? {
    for (acquisition in this) {
        // Works depth first, so an acquisition's nested children win over its own type; an
        // unparseable type with no resolvable children skips to the next entry, and the first
        // resolved type is returned.
        return acquisition.children.acquisitionsMediaType()
            ?: MediaType.parse(acquisition.type)
            ?: continue
    }
    return null
}

fun Link.linkMediaType(): MediaType =
    properties.indirectAcquisitions.acquisitionsMediaType() ?: this.mediaType

val Link.position: Int?
    get() = properties["position"] as? Int

val Link.isOpdsAcquisition: Boolean
    get() = rels.anyMatch(OpdsAcquisitionRelPredicate)

val Link.isLcpAcquisition: Boolean
    get() = isOpdsAcquisition && mediaType.matches(MediaType.LCP_LICENSE_DOCUMENT)

val Link.isOpdsBorrow: Boolean
    get() = rels.contains("http://opds-spec.org/acquisition/borrow")

val Link.isPresent: Boolean
    get() = properties["present"] as? Boolean ?: false
