/*
 * Stand-in for Readium's Locator (org.readium.kotlin-toolkit, which no registry serves): the
 * members the app calls, written from its callers.
 */
package org.readium.r2.shared.publication

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/** A position in a publication: the resource's href and media type, where in it, and the text there. */
@Parcelize
data class Locator(
    val href: String,
    val type: String,
    val title: String? = null,
    val locations: Locations = Locations(),
    val text: Text = Text(),
) : Parcelable {

    /** Where in the resource: fragments, progression in the resource and in the publication, position. */
    @Parcelize
    data class Locations(
        val fragments: List<String> = emptyList(),
        val progression: Double? = null,
        val position: Int? = null,
        val totalProgression: Double? = null,
        val otherLocations: @RawValue Map<String, Any> = emptyMap(),
    ) : Parcelable

    /** The text at the position, with what comes before and after it. */
    @Parcelize
    data class Text(
        val before: String? = null,
        val highlight: String? = null,
        val after: String? = null,
    ) : Parcelable
}

/** The start of [Link]'s resource, or of its fragment ("chapter1.xhtml#part2"). */
fun Link.toLocator(): Locator = Locator(
    href = href.substringBefore('#'), type = type ?: "", title = title,
    locations = Locator.Locations(fragments = listOfNotNull(href.substringAfter('#', "").ifEmpty { null })),
)

/** A list of locators, as a search gives them. */
class LocatorCollection(val locators: List<Locator> = emptyList())
