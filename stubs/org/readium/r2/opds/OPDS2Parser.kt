/*
 * Stand-in for Readium's OPDS 2 parser (org.readium.kotlin-toolkit, which no registry serves): the
 * members the app calls, written from its callers.
 */
package org.readium.r2.opds

import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.opds.Facet
import org.readium.r2.shared.opds.Feed
import org.readium.r2.shared.opds.Group
import org.readium.r2.shared.opds.OpdsMetadata
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Publication

/**
 * Reads an OPDS 2 (JSON) document: a feed when it has navigation, publications, groups or facets,
 * else one publication (a registry is a publication whose "catalogs" hold the catalogues). Every
 * href is made absolute against the document's [URL].
 */
object OPDS2Parser {

    fun parse(jsonData: ByteArray, url: URL): ParseData {
        val json = JSONObject(String(jsonData, Charsets.UTF_8))
        resolveHrefs(json, url)
        return if (listOf("navigation", "publications", "groups", "facets").any { json.has(it) }) {
            ParseData(feed(json), null)
        } else {
            ParseData(null, Manifest.fromJSON(json)?.let(::Publication) ?: throw IllegalArgumentException("Not an OPDS 2 document"))
        }
    }

    internal fun resolveHrefs(json: Any?, base: URL) {
        when (json) {
            is JSONObject -> json.keys().asSequence().toList().forEach { key ->
                val value = json.get(key)
                if (key == "href" && value is String) json.put(key, URL(base, value).toString()) else resolveHrefs(value, base)
            }
            is JSONArray -> (0 until json.length()).forEach { resolveHrefs(json.get(it), base) }
        }
    }

    internal fun feed(json: JSONObject) = Feed(
        Link.fromJSONArray(json.optJSONArray("links")),
        Link.fromJSONArray(json.optJSONArray("navigation")),
        publications(json.optJSONArray("publications")),
        objects(json.optJSONArray("groups")).map {
            Group(metadata(it), Link.fromJSONArray(it.optJSONArray("links")), Link.fromJSONArray(it.optJSONArray("navigation")), publications(it.optJSONArray("publications")))
        },
        objects(json.optJSONArray("facets")).map { Facet(metadata(it), Link.fromJSONArray(it.optJSONArray("links"))) },
    )

    private fun metadata(json: JSONObject) = OpdsMetadata(json.optJSONObject("metadata")?.optString("title").orEmpty())

    private fun publications(json: JSONArray?): List<Publication> =
        objects(json).mapNotNull { Manifest.fromJSON(it)?.let(::Publication) }

    private fun objects(json: JSONArray?): List<JSONObject> =
        (0 until (json?.length() ?: 0)).mapNotNull { json!!.optJSONObject(it) }
}
