/*
 * Stand-in for Readium's publication Presentation hints (org.readium.kotlin-toolkit shared, which no
 * registry serves): the values the app names, written from its callers.
 */
package org.readium.r2.shared.publication.presentation

class Presentation {
    enum class Fit(val value: String) { WIDTH("width"), HEIGHT("height"), CONTAIN("contain") }

    enum class Orientation(val value: String) { PORTRAIT("portrait"), LANDSCAPE("landscape") }

    enum class Overflow(val value: String) { PAGINATED("paginated"), SCROLLED("scrolled") }
}
