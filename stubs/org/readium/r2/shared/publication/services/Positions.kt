/*
 * Stand-in for Readium's positions service (org.readium.kotlin-toolkit, which no registry
 * serves), written from the app's callers. Positions are counted in the resources of a publication
 * opened from its file; a publication read from a catalogue's manifest has no content, and none.
 */
package org.readium.r2.shared.publication.services

import kotlin.math.ceil
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/**
 * The positions of each resource of the reading order, numbered from 1 through the publication:
 * one per page of a PDF, one per audio track, and one per 1024 bytes of a text resource.
 */
suspend fun Publication.positionsByReadingOrder(): List<List<Locator>> = positionsCache ?: run {
    val counts = readingOrder.map { link ->
        when {
            link.mediaType.type == "audio" -> 1
            link.mediaType.subtype == "pdf" -> metadata.numberOfPages ?: 1
            else -> get(link).read().getOrNull()?.let { ceil(it.size / 1024.0).toInt() }?.coerceAtLeast(1) ?: 1
        }
    }
    val total = counts.sum()
    var position = 0
    readingOrder.mapIndexed { index, link ->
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
    }.also { positionsCache = it }
}

/** The positions of the publication, in reading order. */
suspend fun Publication.positions(): List<Locator> = positionsByReadingOrder().flatten()

/** The position at [totalProgression] (0 to 1) of the publication; null when it has none. */
suspend fun Publication.locateProgression(totalProgression: Double): Locator? = positions().let { positions ->
    positions.lastOrNull { (it.locations.totalProgression ?: 0.0) <= totalProgression } ?: positions.firstOrNull()
}
