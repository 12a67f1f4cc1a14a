/*
 * Stand-in for Readium's publication services (org.readium.kotlin-toolkit, which no registry
 * serves): content protection and locating, the members the app calls, written from its
 * callers.
 */
package org.readium.r2.shared.publication.services

import org.readium.r2.shared.UserException
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/** Why the publication stays locked; null when it is not protected or was unlocked. */
val Publication.protectionError: UserException? get() = lockError

/** A protected publication that was not unlocked: its resources can't be read. */
val Publication.isRestricted: Boolean get() = lockError != null

/** The [locator] in this publication: its resource must be in the reading order. */
fun Publication.locate(locator: Locator): Locator? =
    readingOrder.firstOrNull { it.href.substringBefore('#') == locator.href.substringBefore('#') }
        ?.let { locator.copy(href = it.href, type = it.type ?: locator.type) }
