/*
 * Stand-in for Readium's Link (org.readium.kotlin-toolkit, which no registry serves): the members
 * the app calls, written from its callers.
 */
package org.readium.r2.shared.publication

import android.os.Parcelable
import java.net.URL
import java.net.URLEncoder
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.JSONable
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
) : Parcelable, JSONable {

    /** The media type of [type]; application/octet-stream when there is none. */
    val mediaType: MediaType get() = MediaType.parse(type) ?: MediaType.BINARY

    /** The href as an absolute URL, resolved against [baseUrl]; null when neither gives one. */
    fun toUrl(baseUrl: String?): String? =
        try {
            (if (baseUrl == null) URL(href) else URL(URL(baseUrl), href)).toString()
        } catch (e: Exception) {
            null
        }

    /** The link with [properties] added to its own. */
    fun addProperties(properties: Map<String, Any>): Link =
        copy(properties = Properties(this.properties.otherProperties + properties))

    override fun toJSON(): JSONObject = JSONObject()
        .put("href", href).put("type", type).put("title", title).put("rel", JSONArray(rels))
        .put("properties", JSONObject(properties.otherProperties)).put("width", width)
        .put("children", JSONArray(children.map { it.toJSON() }))

    /**
     * The link with its href's URI template expanded: {name} becomes the value, {?a,b} and {&a,b}
     * become a query of the parameters given; those not given are left out.
     */
    fun expandTemplate(parameters: Map<String, String>): Link = copy(
        href = Regex("\\{([?&]?)([^}]*)\\}").replace(href) { match ->
            val (operator, names) = match.destructured
            val values = names.split(",").mapNotNull { name -> parameters[name]?.let { name to URLEncoder.encode(it, "UTF-8").replace("+", "%20") } }
            when {
                operator.isEmpty() -> values.joinToString(",") { it.second }
                values.isEmpty() -> ""
                else -> operator + values.joinToString("&") { "${it.first}=${it.second}" }
            }
        }
    )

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

/** The index of the first link with the given href; null when none has it. */
fun List<Link>.indexOfFirstWithHref(href: String): Int? = indexOfFirst { it.href == href }.takeIf { it >= 0 }

/** The first link whose media type matches the given one. */
fun List<Link>.firstWithMediaType(mediaType: MediaType): Link? = firstOrNull { mediaType.matches(it.mediaType) }

/** The links that have the given relation. */
fun List<Link>.filterByRel(rel: String): List<Link> = filter { it.rels.contains(rel) }
