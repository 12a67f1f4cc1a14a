/*
 * Stand-in for Readium's publication services (org.readium.kotlin-toolkit, which no registry
 * serves): content protection, positions and locating, the members the app calls, written from its
 * callers.
 */
package org.readium.r2.shared.publication.services

import kotlin.math.ceil
import org.readium.r2.shared.UserException
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/** Why the publication stays locked; null when it is not protected or was unlocked. */
val Publication.protectionError: UserException? get() = lockError

/** A protected publication that was not unlocked: its resources can't be read. */
val Publication.isRestricted: Boolean get() = lockError != null

/**
 * The positions of each resource of the reading order, numbered from 1 through the publication:
 * one per page of a PDF, one per audio track, and one per 1024 bytes of a text resource.
 */
suspend fun Publication.positionsByReadingOrder(): List<List<Locator>> {
    val counts = readingOrder.map { link ->
        when {
            link.mediaType.type == "audio" -> 1
            link.mediaType.subtype == "pdf" -> metadata.numberOfPages ?: 1
            else -> get(link).read().getOrNull()?.let { ceil(it.size / 1024.0).toInt() }?.coerceAtLeast(1) ?: 1
        }
    }
    val total = counts.sum()
    var position = 0
    return readingOrder.mapIndexed { index, link ->
        (0 until counts[index]).map { n ->
            position += 1
            Locator(
                href = link.href, type = link.type ?: "", title = link.title,
                locations = Locator.Locations(
                    fragments = if (link.mediaType.subtype == "pdf") listOf("page=${n + 1}") else emptyList(),
                    progression = n.toDouble() / counts[index], position = position,
                    totalProgression = (position - 1).toDouble() / total,
                ),
            )
        }
    }
}

/** The [locator] in this publication: its resource must be in the reading order. */
fun Publication.locate(locator: Locator): Locator? =
    readingOrder.firstOrNull { it.href.substringBefore('#') == locator.href.substringBefore('#') }
        ?.let { locator.copy(href = it.href, type = it.type ?: locator.type) }
