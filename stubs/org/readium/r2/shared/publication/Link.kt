/*
 * Stand-in for Readium's Link (org.readium.kotlin-toolkit, which no registry serves): the members
 * the app calls, written from its callers.
 */
package org.readium.r2.shared.publication

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/** A link to a resource: its href, media type, title and relations. */
@Parcelize
data class Link(
    val href: String,
    val type: String? = null,
    val title: String? = null,
    val rels: Set<String> = emptySet(),
) : Parcelable {

    companion object {
        /** Reads a link from its JSON form; "rel" may be one string or an array. Null without href. */
        fun fromJSON(json: JSONObject?): Link? {
            val href = json?.optString("href")?.takeIf { it.isNotEmpty() } ?: return null
            val rels = when (val rel = json.opt("rel")) {
                is String -> setOf(rel)
                is JSONArray -> (0 until rel.length()).map { rel.getString(it) }.toSet()
                else -> emptySet()
            }
            return Link(href, json.optString("type").ifEmpty { null }, json.optString("title").ifEmpty { null }, rels)
        }

        fun fromJSONArray(json: JSONArray?): List<Link> =
            (0 until (json?.length() ?: 0)).mapNotNull { fromJSON(json!!.optJSONObject(it)) }
    }
}

/** The first link that has the given relation. */
fun List<Link>.firstWithRel(rel: String): Link? = firstOrNull { it.rels.contains(rel) }
