/*
 * Stand-in for Readium's navigator Presentation and PresentationKey (org.readium.kotlin-toolkit 2.x
 * navigator, which no registry serves): the members the app calls, written from its callers.
 */
package org.readium.r2.navigator.presentation

/** The presentation settings a navigator offers, by key. */
enum class PresentationKey(val key: String) {
    FIT("fit"), ORIENTATION("orientation"), OVERFLOW("overflow"), PAGE_SPACING("pageSpacing"),
    READING_PROGRESSION("readingProgression");
}

/** The properties a navigator supports, each with the values it takes. */
class Presentation(val properties: Map<PresentationKey, Property> = emptyMap()) {

    constructor(vararg properties: Pair<PresentationKey, Property>) : this(properties.toMap())

    interface Property

    /** A property of one of [supportedValues], [value] when nothing is set. */
    class StringProperty(val value: String, val supportedValues: List<String>) : Property

    /** A number property moved in [steps] steps of [step]. */
    class RangeProperty(val step: Double, val steps: Int) : Property
}
