/*
 * Stand-in for Readium's Locator (org.readium.kotlin-toolkit, which no registry serves): the
 * members the app calls, written from its callers.
 */
package org.readium.r2.shared.publication

/** A position in a publication: the resource's href and media type, where in it, and the text there. */
data class Locator(
    val href: String,
    val type: String,
    val title: String? = null,
    val locations: Locations = Locations(),
    val text: Text = Text(),
) {

    /** Where in the resource: fragments, progression in the resource and in the publication, position. */
    data class Locations(
        val fragments: List<String> = emptyList(),
        val progression: Double? = null,
        val position: Int? = null,
        val totalProgression: Double? = null,
        val otherLocations: Map<String, Any> = emptyMap(),
    )

    /** The text at the position, with what comes before and after it. */
    data class Text(
        val before: String? = null,
        val highlight: String? = null,
        val after: String? = null,
    )
}
