/*
 * Returns the link of the first Link source whose rels include both registry and libraries, or
 * null if none match.
 */
package com.lanredor.android.bean.config

import org.readium.r2.shared.publication.Link

fun List<Source>.getLibrariesLink(): Link? {
    forEach { source ->
        when (source) {
            is Source.Link -> {
                if (source.link.rels.containsAll(setOf("registry", "libraries"))) {
                    return source.link
                }
            }
        }
    }

    return null
}
