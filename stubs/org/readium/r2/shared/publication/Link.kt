/*
 * Stand-in for Readium's Link (org.readium.kotlin-toolkit, which no registry serves): the members
 * the app calls, written from its callers.
 */
package org.readium.r2.shared.publication

import android.os.Parcelable
import java.net.URL
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.extensions.toMap
import org.readium.r2.shared.util.mediatype.MediaType

/** A link to a resource: its href, media type, title, relations, properties and image width. */
@Parcelize
data class Link(
    val href: String,
    val type: String? = null,
    val title: String? = null,
    val rels: Set<String> = emptySet(),
    val properties: Properties = Properties(),
    val width: Int? = null,
    val children: List<Link> = emptyList(),
) : Parcelable {

    /** The media type of [type]; application/octet-stream when there is none. */
    val mediaType: MediaType get() = MediaType.parse(type) ?: MediaType.BINARY

    /** The link with [properties] added to its own. */
    fun addProperties(properties: Map<String, Any>): Link =
        copy(properties = Properties(this.properties.otherProperties + properties))

    /** The href as an absolute URL, resolved against [baseUrl]; null when neither gives one. */
    fun toUrl(baseUrl: String?): String? =
        try {
            (if (baseUrl == null) URL(href) else URL(URL(baseUrl), href)).toString()
        } catch (e: Exception) {
            null
        }

    companion object {
        /** Reads a link from its JSON form; "rel" may be one string or an array. Null without href. */
        fun fromJSON(json: JSONObject?): Link? {
            val href = json?.optString("href")?.takeIf { it.isNotEmpty() } ?: return null
            val rels = when (val rel = json.opt("rel")) {
                is String -> setOf(rel)
                is JSONArray -> (0 until rel.length()).map { rel.getString(it) }.toSet()
                else -> emptySet()
            }
            return Link(
                href, json.optString("type").ifEmpty { null }, json.optString("title").ifEmpty { null }, rels,
                Properties(json.optJSONObject("properties")?.toMap() ?: emptyMap()),
                json.optInt("width").takeIf { it > 0 },
                fromJSONArray(json.optJSONArray("children")),
            )
        }

        fun fromJSONArray(json: JSONArray?): List<Link> =
            (0 until (json?.length() ?: 0)).mapNotNull { fromJSON(json!!.optJSONObject(it)) }
    }
}

/** Other properties of a link (OPDS ones are read through org.readium.r2.shared.publication.opds). */
@Parcelize
data class Properties(val otherProperties: @RawValue Map<String, Any> = emptyMap()) : Parcelable {
    operator fun get(key: String): Any? = otherProperties[key]
}

/** The first link that has the given relation. */
fun List<Link>.firstWithRel(rel: String): Link? = firstOrNull { it.rels.contains(rel) }

/** The first link whose media type matches the given one. */
fun List<Link>.firstWithMediaType(mediaType: MediaType): Link? = firstOrNull { mediaType.matches(it.mediaType) }

/** The index of the first link with the given href (without its fragment); null when there is none. */
fun List<Link>.indexOfFirstWithHref(href: String): Int? =
    indexOfFirst { it.href.substringBefore('#') == href.substringBefore('#') }.takeIf { it >= 0 }

/** The links that have the given relation. */
fun List<Link>.filterByRel(rel: String): List<Link> = filter { it.rels.contains(rel) }
