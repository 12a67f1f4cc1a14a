/*
 * Copies Readium Locator values into a LocatorEntity bean and rebuilds a Locator from one, so
 * locators can be stored as flat fields. The two functions mirror each other: what setLocator
 * writes, toLocator reads back.
 */
package com.lanredor.android.data.database.bean

import android.content.Context
import com.lanredor.android.utils.DebugLogger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.json.JSONObject
import org.readium.r2.shared.extensions.toMap
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.mediatype.MediaType

fun LocatorEntity.setLocator(locator: Locator) {
    href = locator.href.toString()
    type = locator.type
    title = locator.title
    // Fragments are stored as one string joined by "&", e.g. ["a","b"] becomes "a&b"; toLocator
    // splits it again and drops blank pieces, so an empty list round-trips to an empty list.
    fragment = locator.locations.fragments.joinToString("&")
    // A missing progression is stored as 0.0, so toLocator later returns 0.0 rather than null.
    progression = locator.locations.progression ?: 0.0
    position = locator.locations.position
    totalProgression = locator.locations.totalProgression ?: 0.0
    extraLocations = Json.parseToJsonElement(JSONObject(locator.locations.otherLocations).toString()).jsonObject
    locatorText = locator.text
}

fun LocatorEntity.toLocator(context: Context? = null): Locator {
    // The logger is only fetched when a fallback below has to be logged, and only with a context.
    val logger by lazy {
        context?.let { DebugLogger.getInstance(it) }
    }
    val mediaType = MediaType.parse(type)
        ?: MediaType.BINARY.also {
            logger?.log("Invalid ${javaClass.simpleName} media type: $type")
        }
    return Locator(
        href = href,
        type = mediaType.toString(),
        title = title,
        locations = Locator.Locations(
            fragments = (fragment ?: "").split("&").filterNot { it.isBlank() },
            progression = progression,
            position = position,
            totalProgression = totalProgression,
            otherLocations = JSONObject(extraLocations.toString()).toMap()
        ),
        text = locatorText
    )
}
