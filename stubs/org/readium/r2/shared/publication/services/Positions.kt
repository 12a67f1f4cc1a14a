/*
 * Stand-in for Readium's positions service (org.readium.kotlin-toolkit, which no registry
 * serves), written from the app's callers. The stand-in's publications are read from manifests
 * and carry no content to count positions in, so they have none.
 */
package org.readium.r2.shared.publication.services

import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/** The positions of each resource of the reading order; none for a publication without content. */
suspend fun Publication.positionsByReadingOrder(): List<List<Locator>> = emptyList()
