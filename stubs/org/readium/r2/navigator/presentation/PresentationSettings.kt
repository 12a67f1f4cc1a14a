/*
 * Stand-in for Readium's PresentationSettings (org.readium.kotlin-toolkit 2.x navigator, which no
 * registry serves): the members the app calls, written from its callers.
 */
package org.readium.r2.navigator.presentation

import org.json.JSONObject
import org.readium.r2.shared.publication.ReadingProgression
import org.readium.r2.shared.publication.presentation.Presentation
import org.readium.r2.shared.JSONable
import org.readium.r2.shared.extensions.toMap

/** A navigator's presentation settings, by setting name. */
data class PresentationSettings(val settings: Map<String, Any>) : JSONable {

    constructor(
        fit: Presentation.Fit? = null,
        orientation: Presentation.Orientation? = null,
        overflow: Presentation.Overflow? = null,
        pageSpacing: Double? = null,
        readingProgression: ReadingProgression? = null,
    ) : this(
        listOfNotNull(
            fit?.let { PresentationKey.FIT.key to it.value },
            orientation?.let { PresentationKey.ORIENTATION.key to it.value },
            overflow?.let { PresentationKey.OVERFLOW.key to it.value },
            pageSpacing?.let { PresentationKey.PAGE_SPACING.key to it },
            readingProgression?.let { PresentationKey.READING_PROGRESSION.key to it.value },
        ).toMap()
    )

    /** These settings, with [other]'s where both say something. */
    fun merge(other: PresentationSettings) = PresentationSettings(settings + other.settings)

    override fun toJSON(): JSONObject = JSONObject(settings)

    companion object {
        fun fromJSON(json: JSONObject?): PresentationSettings = PresentationSettings(json?.toMap() ?: emptyMap())
    }
}
