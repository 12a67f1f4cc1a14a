/*
 * Reads a manifest's "catalogs" subcollections, giving an empty list when that key is absent.
 */
package com.lanredor.android.utils.extensions.readium

import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.PublicationCollection

val Manifest.catalogCollections: List<PublicationCollection>
    get() = subcollections["catalogs"].orEmpty()
