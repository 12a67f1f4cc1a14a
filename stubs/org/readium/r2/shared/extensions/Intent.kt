/*
 * Stand-in for Readium's extensions that hand an opened Publication to a reader screen through an
 * Intent (org.readium.kotlin-toolkit, which no registry serves), written from the app's callers.
 * An opened publication reads its resources from its file, which no Parcel carries: it is kept in
 * this process, and the intent carries its key.
 */
package org.readium.r2.shared.extensions

import android.content.Intent
import java.util.UUID
import org.readium.r2.shared.publication.Publication

private const val PUBLICATION_KEY = "publicationKey"

private val openedPublications = mutableMapOf<String, Publication>()

fun Intent.putPublication(publication: Publication) {
    val key = UUID.randomUUID().toString()
    synchronized(openedPublications) { openedPublications[key] = publication }
    putExtra(PUBLICATION_KEY, key)
}

/** The publication put in this intent; null when there is none, or the process has restarted since. */
fun Intent.getPublicationOrNull(): Publication? =
    getStringExtra(PUBLICATION_KEY)?.let { synchronized(openedPublications) { openedPublications[it] } }
