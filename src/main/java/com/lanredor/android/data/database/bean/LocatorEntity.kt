package com.lanredor.android.data.database.bean

import android.content.Context
import com.lanredor.android.utils.DebugLogger
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType

fun LocatorEntity.setLocator(locator: Locator) {
    href = locator.href.toString()
    type = locator.mediaType.toString()
    title = locator.title
    // Fragments are stored as one "&"-joined string and split on "&" when read back, so a fragment
    // containing "&" comes back as several.
    fragment = locator.locations.fragments.joinToString("&")
    // A missing progression is stored as 0.0 and reads back as 0.0, not null; the same holds for
    // totalProgression.
    progression = locator.locations.progression ?: 0.0
    position = locator.locations.position
    totalProgression = locator.locations.totalProgression ?: 0.0
    extraLocations = JsonObject(locator.locations.otherLocations)
    locatorText = locator.text
}

fun LocatorEntity.toLocator(context: Context): Locator {
    // The logger is only fetched when a fallback below has to be logged.
    val firebase by lazy {
        DebugLogger.getInstance(context)
    }
    // An unparsable href falls back to "#" so a locator can still be built.
    val uri = Url(href) ?: Url("#")!!.also {
        firebase?.log("Invalid ${javaClass.simpleName} href: $href")
    }
    // An unknown media type falls back to BINARY.
    val mediaType = MediaType(type)
        ?: MediaType.BINARY.also {
            firebase?.log("Invalid ${javaClass.simpleName} media type: $type")
        }
    return Locator(
        href = uri,
        mediaType = mediaType,
        title = title,
        locations = Locator.Locations(
            fragments = (fragment ?: "").split("&").filterNot { it.isBlank() },
            progression = progression,
            position = position,
            totalProgression = totalProgression,
            otherLocations = extraLocations.toMap()
        ),
        text = locatorText
    )
}
