/*
 * Flattens an OPDS feed's top-level publications and those inside its groups into one list, with
 * the top-level ones first.
 */
package com.lanredor.android.utils.extensions.readium

import org.readium.r2.shared.opds.Feed
import org.readium.r2.shared.publication.Publication

fun Feed.allPublications(): List<Publication> =
    publications + groups.flatMap {
        it.publications
    }
