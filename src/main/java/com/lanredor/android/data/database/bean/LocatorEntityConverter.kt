/*
 * Converts the two JSON columns of locator rows to strings and back. A null column is read as an
 * empty value rather than as an error.
 */
package com.lanredor.android.data.database.bean

import androidx.room.TypeConverter
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.readium.r2.shared.publication.Locator

/** Stores the JSON columns of a [LocatorEntity]: the extra locations and a locator's text. */
class LocatorEntityConverter {
    @TypeConverter
    fun fromExtraLocations(extraLocations: JsonObject): String = extraLocations.toString()

    /**
     * Text that is not valid JSON, or JSON that is not an object, throws instead of being read as
     * empty.
     */
    @TypeConverter
    fun toExtraLocations(json: String?): JsonObject =
        json?.let { Json.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())

    /**
     * Null parts are left out. For example, Text(before = "a", highlight = null, after = "c")
     * gives {"before":"a","after":"c"}, and toText reads the missing key back as null.
     */
    @TypeConverter
    fun fromText(text: Locator.Text): String = buildJsonObject {
        text.before?.let { put("before", it) }
        text.highlight?.let { put("highlight", it) }
        text.after?.let { put("after", it) }
    }.toString()

    @TypeConverter
    fun toText(json: String?): Locator.Text {
        val text = json?.let { Json.parseToJsonElement(it).jsonObject } ?: return Locator.Text()
        return Locator.Text(
            before = text["before"]?.jsonPrimitive?.contentOrNull,
            highlight = text["highlight"]?.jsonPrimitive?.contentOrNull,
            after = text["after"]?.jsonPrimitive?.contentOrNull,
        )
    }
}
