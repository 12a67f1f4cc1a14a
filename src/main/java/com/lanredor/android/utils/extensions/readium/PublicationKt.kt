/*
 * Picks out links and classifies OPDS publications from their links, rels, media types and nested
 * indirect acquisitions. Most link lookups first drop sample links, then prefer an LCP license
 * document before other formats, and several properties build on acquisitionLink. The private
 * helpers recurse through indirect acquisition trees, so a format counts even when it is reachable
 * only through another.
 */
package com.lanredor.android.utils.extensions.readium

import com.lanredor.android.utils.extensions.anyMatch
import java.util.Date
import org.readium.r2.lcp.lcpLicense
import org.readium.r2.shared.opds.Acquisition
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.firstWithMediaType
import org.readium.r2.shared.publication.indexOfFirstWithHref
import org.readium.r2.shared.publication.opds.indirectAcquisitions
import org.readium.r2.shared.publication.services.positionsByReadingOrder
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * Depth-first: an acquisition matches if its own type matches or any nested child matches, at any
 * depth.
 */
private fun List<Acquisition>.containsAcquisitionMediaType(mediaType: MediaType): Boolean {
    return anyMatch { mediaType.matches(it.type) || it.children.containsAcquisitionMediaType(mediaType) }
}

/**
 * A link matches on its own media type or on any indirect acquisition under it.
 */
private fun List<Link>.containsMediaTypeLink(mediaType: MediaType): Boolean {
    return anyMatch {
        mediaType.matches(it.mediaType) || it.properties.indirectAcquisitions.containsAcquisitionMediaType(
            mediaType
        )
    }
}

private const val SAMPLE_REL = "http://opds-spec.org/acquisition/sample"
private const val ACQUISITION_REL = "http://opds-spec.org/acquisition"
private const val BORROW_REL = "http://opds-spec.org/acquisition/borrow"

/**
 * Same lookup as acquisitionLink but without the step that takes the first RWPM link.
 */
val Publication.acquisitionLinkWithoutRwpm: Link?
    get() {
        val nonSampleLinks = links.filter { SAMPLE_REL !in it.rels }

        val lcpLicenseLink = nonSampleLinks.firstWithMediaType(MediaType.LCP_LICENSE_DOCUMENT)
        if (lcpLicenseLink != null) {
            return lcpLicenseLink
        }

        return nonSampleLinks.findByMediaType(
            MediaType.READIUM_AUDIOBOOK,
            MediaType.READIUM_WEBPUB,
            MediaType.DIVINA,
            MediaType.EPUB,
            MediaType.PDF,
            MediaType.CBZ,
            MediaType.ZAB
        )
    }

/**
 * Takes the first non-sample link with, in this order:
 * 1. an LCP license document media type
 * 2. a Readium Web Publication Manifest media type
 * 3. one of the media types below
 */
val Publication.acquisitionLink: Link?
    get() {
        val nonSampleLinks: List<Link> = links.filter { SAMPLE_REL !in it.rels }

        val lcpLicenseLink = nonSampleLinks.firstWithMediaType(MediaType.LCP_LICENSE_DOCUMENT)
        if (lcpLicenseLink != null) {
            return lcpLicenseLink
        }

        val rwpm = nonSampleLinks.firstOrNull { it.mediaType.isRwpm }
        if (rwpm != null) {
            return rwpm
        }

        return nonSampleLinks.findByMediaType(
            MediaType.READIUM_AUDIOBOOK,
            MediaType.READIUM_WEBPUB,
            MediaType.DIVINA,
            MediaType.EPUB,
            MediaType.PDF,
            MediaType.CBZ,
            MediaType.ZAB
        )
    }

/**
 * Falls back to any link offering ACSM, directly or through indirect acquisitions; unlike the
 * first step, sample links are not filtered out here.
 */
val Publication.acquisitionLinkAll: Link?
    get() = acquisitionLink
        ?: links.find {
            MediaType.ACSM.matches(it.mediaType) ||
                    it.properties.indirectAcquisitions.containsAcquisitionMediaType(MediaType.ACSM)
        }

/**
 * The LCP license's end date wins; audiobook rights are used only when it is absent.
 */
val Publication.expirationDate: Date?
    get() = lcpLicense?.license?.rights?.end
        ?: audiobookRights(this.metadata)?.end

/**
 * Only the first borrow link is checked, and the flag must be exactly true in its actions map.
 */
val Publication.isHoldCancellable: Boolean
    get() = links.firstOrNull { it.rels.contains(BORROW_REL) }?.properties?.isCancellable == true

/**
 * True when no acquisition link is found, no link offers an LCP license even nested in indirect
 * acquisitions, yet some link offers ACSM.
 */
val Publication.hasOnlyAcsmAcquisition: Boolean
    get() {
        return (acquisitionLink == null &&
                !links.containsMediaTypeLink(MediaType.LCP_LICENSE_DOCUMENT)
                && links.containsMediaTypeLink(MediaType.ACSM))
    }

val Publication.isAudioBook: Boolean
    get() {
        val link = links.firstOrNull {
            val rels = it.rels
            // contains is a substring test, so rels such as the borrow rel also count as
            // acquisition; sample links are excluded explicitly.
            rels.any { it.contains(ACQUISITION_REL) } && SAMPLE_REL !in rels
        }
        return link?.let {
            // Checks the link's own type or its direct indirect acquisitions; their children are
            // not searched here.
            it.mediaType.matchesAny(MediaType.READIUM_AUDIOBOOK, MediaType.READIUM_AUDIOBOOK_MANIFEST) ||
                    it.properties.indirectAcquisitions.any {
                        it.mediaType.matchesAny(
                            MediaType.READIUM_AUDIOBOOK,
                            MediaType.READIUM_AUDIOBOOK_MANIFEST
                        )
                    }
        } ?: false
    }

suspend fun Publication.tableOfContentsWithPositions(): List<Link> {
    val positions: List<List<Locator>> = positionsByReadingOrder()
    val firstPositions = positions.map { it.firstOrNull()?.locations?.position }
    // With no reading-order positions, entries are returned without a position property.
    if (firstPositions.isEmpty()) {
        return tableOfContents
    }
    val hrefs = mutableListOf<String>()

    // Hrefs with a fragment only get a position for the first entry of their resource.
    fun positionForHref(href: String): Int? {
        var resourceHref = href
        // Example: "ch1.xhtml#a" gets ch1's first position, a later "ch1.xhtml#b" gets none, while
        // a plain "ch1.xhtml" always gets it and is not recorded.
        if (resourceHref.contains("#")) {
            resourceHref = resourceHref.substringBefore("#")
            if (hrefs.contains(resourceHref)) {
                return null
            }
            hrefs.add(resourceHref)
        }
        // The reading-order index selects that resource's first position; null when the href is
        // not in the reading order or has no positions.
        val index = readingOrder.indexOfFirstWithHref(resourceHref)
        return index?.let { firstPositions.getOrNull(it) }
    }

    fun Link.withPositions(): Link {
        val properties = mutableMapOf<String, Any>()
        // Computed before the children are mapped, so pre-order traversal decides which fragment
        // entry counts as first.
        val position = positionForHref(href)
        if (position != null) {
            properties["position"] = position
        }
        return addProperties(properties).copy(children = children.map { it.withPositions() })
    }

    return tableOfContents.map { it.withPositions() }
}

/**
 * Falls back from the metadata identifier to the self link href, then to the title.
 */
val Publication.identifier: String
    get() = metadata.identifier
        ?: linkWithRel("self")?.href
        ?: metadata.title

val Publication.selfLink: Link?
    get() = linkWithRel("self")

val Publication.selfLinkHref: String?
    get() = linkWithRel("self")?.href

/**
 * The alternate link to the OPDS 1 entry of this publication.
 */
val Publication.opds1EntryAlternateLink: Link?
    get() = links
        .firstOrNull {
            it.rels.contains("alternate") && it.mediaType.matches(MediaType.OPDS1_ENTRY)
        }

/**
 * Indicates if this publication is an audiobook, a movie, a newspaper, a periodical or an ebook.
 */
val Publication.mediaCategory: PublicationType?
    get() {
        val metadata = metadata
        return when {
            // Branches are tried in order, so an audiobook in a newspaper collection is still
            // classed as AUDIOBOOK.
            metadata.schemaOrgType == SchemaType.AUDIOBOOK || isAudioBook -> PublicationType.AUDIOBOOK
            metadata.schemaOrgType == SchemaType.MOVIE -> PublicationType.MOVIE
            metadata.belongsTo["schema:Newspaper"] != null -> PublicationType.NEWSPAPER

            metadata.belongsTo["schema:Periodical"] != null
                    || metadata.schemaOrgType == SchemaType.PUBLICATION_ISSUE -> PublicationType.PERIODICAL

            // Ebook is the last match, by schema type, publication type or a publication media
            // type on the acquisition link; otherwise null.
            metadata.schemaOrgType == SchemaType.BOOK
                    || listOf(Publication.TYPE.EPUB, Publication.TYPE.CBZ, Publication.TYPE.FXL, Publication.TYPE.WEBPUB)
                .contains(this.type)
                    || acquisitionLink?.mediaType?.isPublication == true -> PublicationType.EBOOK

            else -> null
        }
    }

/**
 * The HTML acquisition link without indirect acquisitions, to read the publication online.
 */
val Publication.readOnlineLink: Link?
    get() = links
        .firstOrNull {
            // Requires the exact acquisition rel, unlike isAudioBook's substring test, and no
            // indirect acquisitions.
            it.rels.anyMatch { it == ACQUISITION_REL } &&
                    it.properties.indirectAcquisitions.isEmpty()
                    && it.mediaType.isHtml
        }

val Publication.borrowLink: Link?
    get() = links.firstOrNull { it.rels.contains(BORROW_REL) }
