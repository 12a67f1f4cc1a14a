/*
 * Declares the catalogue presenter, whose add, remove, update and open calls suspend and whose
 * observeCatalogs gives the stored catalogues as a Flow, and the View2 callback for when data has
 * loaded.
 */
package contract

import android.content.Context
import com.lanredor.android.data.database.bean.Catalog
import kotlinx.coroutines.flow.Flow

/** The catalogues screen and its presenter. */
interface CatalogContract {

    interface View2 {
        fun onDataLoaded()
    }

    interface Presenter {
        suspend fun addCatalog(context: Context, catalog: Catalog)

        suspend fun removeCatalog(context: Context, catalog: Catalog)

        suspend fun updateCatalog(context: Context, catalog: Catalog)

        fun observeCatalogs(context: Context): Flow<List<Catalog>>

        suspend fun openCatalog(context: Context, catalog: Catalog)
    }
}
