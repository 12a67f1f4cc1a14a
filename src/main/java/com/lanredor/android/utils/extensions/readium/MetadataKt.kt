/*
 * Reads extra publication metadata such as actors, directors, production companies, countries and
 * audiobook rights from otherMetadata keys. Contributor lists are built by passing raw values
 * through toJsonValue, which turns maps and lists into JSONObject and JSONArray before
 * Contributor.fromJSONArray reads them. On the way, empty maps, empty lists and JSONables with
 * empty output become null.
 */
package com.lanredor.android.utils.extensions.readium

import com.lanredor.android.bean.opds.R2AudiobookRights

import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.JSONable
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Metadata

val Metadata.actors: List<Contributor>
    get() = Contributor.fromJSONArray(toJsonValue(otherMetadata["schema:actor"]))

fun audiobookRights(metadata: Metadata): R2AudiobookRights? =
    R2AudiobookRights.fromJSON(metadata["http://www.feedbooks.com/audiobooks/rights"] as? Map<*, *>)

val Metadata.countries: List<String>
    get() = when (val value = otherMetadata["schema:countryOfOrigin"]) {
        is List<*> -> value.filterIsInstance<String>()
        is String -> listOf(value)
        else -> listOf()
    }

val Metadata.directors: List<Contributor>
    get() = Contributor.fromJSONArray(toJsonValue(otherMetadata["schema:director"]))

val Metadata.mainContributors: List<Contributor>
    get() = directors.takeIf { it.isNotEmpty() } ?: authors

val Metadata.productionCompanies: List<Contributor>
    get() = Contributor.fromJSONArray(toJsonValue(otherMetadata["schema:productionCompany"]))

val Metadata.schemaOrgType: SchemaType?
    get() = SchemaType.fromSchemaOrgType(type)


/**
 * Transform a value into an object composed of primitives or a JSONArray/JSONObject.
 *
 * Transform List and Map into JSONArray and JSONObject. JSONable are transformed into JSONObject.
 * Other not null values are returned as they are.
 */
fun toJsonValue(value: Any?): Any? =
    when (value) {
        is JSONable -> value.toJSON().takeIf { it.length() > 0 }
        is Map<*, *> -> (if (value.isEmpty()) null else value)?.let { map ->
            JSONObject(map.entries.associate { e -> e.key to toJsonValue(e.value) })
        }
        is List<*> -> (if (value.isEmpty()) null else value)?.let { list ->
            JSONArray(list.mapNotNull { toJsonValue(it) })
        }
        else -> value
    }
