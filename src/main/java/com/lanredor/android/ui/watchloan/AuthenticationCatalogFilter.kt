package com.lanredor.android.ui.watchloan

import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.data.database.bean.Catalog

/**
 * Matches a catalog whose id equals the catalog id of the given authentication.
 */
class AuthenticationCatalogFilter(private val auth: Authentication) : (Catalog) -> Boolean {
    /**
     * An authentication with no catalog id never matches any catalog.
     */
    override fun invoke(catalog: Catalog) =
        auth.catalog_id != null && auth.catalog_id!!.equals(catalog.id)
}
