/*
 * Stand-in for Readium's OPDS model (org.readium.kotlin-toolkit, which no registry serves): the
 * members the app calls, written from its callers. Filled by org.readium.r2.opds's parsers.
 */
package org.readium.r2.shared.opds

import java.util.Date
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.mediatype.MediaType

/** What a catalogue document holds: a feed, or a single publication. */
class ParseData(val feed: Feed?, val publication: Publication?)

class OpdsMetadata(val title: String)

/**
 * A catalogue feed: its links (self, next, search, ...), navigation links, publications, groups
 * of either, and facets that narrow it.
 */
class Feed(
    val links: List<Link>,
    val navigation: List<Link>,
    val publications: List<Publication>,
    val groups: List<Group>,
    val facets: List<Facet>,
)

class Group(
    val metadata: OpdsMetadata,
    val links: List<Link>,
    val navigation: List<Link>,
    val publications: List<Publication>,
)

/** A set of links that each narrow the feed, under one title (e.g. "Language"). */
class Facet(val metadata: OpdsMetadata, val links: List<Link>)

/** What an acquisition link gives, and what that in turn gives (an EPUB behind an LCP licence). */
class Acquisition(val type: String, val children: List<Acquisition> = emptyList()) {
    val mediaType: MediaType get() = MediaType.parse(type) ?: MediaType.BINARY
}

class Availability(val state: State, val since: Date? = null, val until: Date? = null) {
    enum class State(val value: String) {
        AVAILABLE("available"), UNAVAILABLE("unavailable"), RESERVED("reserved"), READY("ready")
    }
}

class Price(val currency: String, val value: Double)

/** The holds on a publication: how many, and the user's place among them. */
class Holds(val total: Int? = null, val position: Int? = null)

class Copies(val available: Int?)
