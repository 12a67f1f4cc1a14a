package listener

import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.ui.opds.auth.AuthenticationDocument

/** What a row of the catalogues list, and the add and edit dialog, ask of the screen. */
interface CatalogItemActionListener {
    fun onCatalogEdit(catalog: Catalog)

    fun onCatalogUpdate(catalog: Catalog)

    fun onOpenCatalog(catalog: Catalog)

    fun onCatalogDelete(catalog: Catalog)

    fun onAuthenticationRequired(catalog: Catalog, authenticationDocument: AuthenticationDocument)

    fun onCatalogAdd(catalog: Catalog)

    fun onStartFeedBookOPDSPage(catalog: Catalog)
}
