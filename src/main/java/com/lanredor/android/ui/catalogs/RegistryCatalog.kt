/*
 * Turns an OPDS publication collection from a catalog registry into a RegistryCatalog entry, and
 * maps that entry to database beans. The companion from builds the entry; toCatalog gives the
 * Catalog row and toAuthentication an optional Authentication row. toAuthentication takes the
 * catalog's id as a parameter, so that id must be known before it is called.
 */
package com.lanredor.android.ui.catalogs

import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.data.database.bean.Catalog
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.PublicationCollection
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * One entry of a catalog registry.
 */
data class RegistryCatalog(
        val title: String,
        val catalogLink: Link,
        val authenticationLink: Link?,
        val selfLink: Link?,
        val isAlreadyAdded: Boolean
) {
    /**
     * Returns null when the entry has no authentication link; otherwise the link's href becomes
     * the identifier and a missing type becomes an empty string.
     */
    fun toAuthentication(catalogId: Int): Authentication? {
        val authenticationLink = authenticationLink ?: return null
        return Authentication(
                catalog_id = catalogId,
                identifier = authenticationLink.href,
                title = title,
                type = authenticationLink.type ?: ""
        )
    }

    fun toCatalog(): Catalog {
        // A missing media type is stored as an empty string, and the self link's href, if present,
        // goes to source.
        return Catalog(
                name = title,
                href = catalogLink.href,
                type = catalogLink.type ?: "",
                source = selfLink?.href,
                permissions = Catalog.Permissions.DELETE
        )
    }

    companion object {
        suspend fun from(
                collection: PublicationCollection,
                isAlreadyAdded: suspend (url: String) -> Boolean
        ): RegistryCatalog? {
            // A title that is missing or not a String drops the whole entry.
            val title = collection.metadata["title"] as? String ?: return null
            // Only the first link whose rels include the OPDS catalog relation is used, and
            // without one there is no entry.
            val catalogLink = collection.links.firstOrNull { it.rels.contains("http://opds-spec.org/catalog") } ?: return null
            // The authentication link is optional and is picked by media type, not by rel.
            val authenticationLink = collection.links.firstOrNull { it.mediaType.matches(MediaType.OPDS_AUTHENTICATION) }
            val selfLink = collection.links.firstOrNull { it.rels.contains("self") }

            // isAlreadyAdded is awaited with the catalog href before the entry is built.
            return RegistryCatalog(
                    title = title,
                    catalogLink = catalogLink,
                    authenticationLink = authenticationLink,
                    selfLink = selfLink,
                    isAlreadyAdded = isAlreadyAdded(catalogLink.href)
            )
        }
    }
}
