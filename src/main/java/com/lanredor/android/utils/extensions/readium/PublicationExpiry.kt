package com.lanredor.android.utils.extensions.readium

import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.opds.availability

object PublicationExpiry {
    /** The publication's first link that tells its availability (a loan's acquisition link). */
    fun getExpiryLink(publication: Publication): Link? =
        publication.links.firstOrNull { it.properties.availability != null }
}
