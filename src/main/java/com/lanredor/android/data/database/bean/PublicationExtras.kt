package com.lanredor.android.data.database.bean

import androidx.room.TypeConverter
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import org.readium.r2.shared.publication.Link

/**
 * What a publication row keeps besides its columns, stored as JSON in publications.extras: the
 * other links of the publication (for example its manifest and its package), the key it had in
 * the old app, and the name of its file.
 */
data class PublicationExtras(
    val links: MutableList<Link> = mutableListOf(),
    val legacyKey: String? = null,
    val fileName: String? = null,
) : java.io.Serializable {
    /**
     * The JSON keeps hrefs as written, with no escaped slash, so PublicationDao can find a link by
     * matching its quoted href in the text.
     */
    class Converter {
        @TypeConverter
        fun toJson(extras: PublicationExtras): String = buildJsonObject {
            putJsonArray("links") {
                extras.links.forEach { link ->
                    addJsonObject {
                        put("href", link.href)
                        link.type?.let { put("type", it) }
                        link.title?.let { put("title", it) }
                        putJsonArray("rel") { link.rels.forEach { add(it) } }
                    }
                }
            }
            extras.legacyKey?.let { put("legacyKey", it) }
            extras.fileName?.let { put("fileName", it) }
        }.toString()

        @TypeConverter
        fun fromJson(json: String?): PublicationExtras {
            val root = json?.let { Json.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())
            return PublicationExtras(
                links = root["links"]?.jsonArray.orEmpty().mapNotNull { element ->
                    val link = element.jsonObject
                    val href = link["href"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
                    Link(
                        href = href,
                        type = link["type"]?.jsonPrimitive?.contentOrNull,
                        title = link["title"]?.jsonPrimitive?.contentOrNull,
                        rels = link["rel"]?.jsonArray.orEmpty().mapNotNull { it.jsonPrimitive.contentOrNull }.toSet(),
                    )
                }.toMutableList(),
                legacyKey = root["legacyKey"]?.jsonPrimitive?.contentOrNull,
                fileName = root["fileName"]?.jsonPrimitive?.contentOrNull,
            )
        }
    }
}
