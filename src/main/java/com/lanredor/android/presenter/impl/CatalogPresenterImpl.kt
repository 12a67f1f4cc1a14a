package com.lanredor.android.presenter.impl

import android.content.Context
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.utils.OPDSUtilities
import contract.CatalogContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import shinetechzz.com.vcleaders.presenter.base.BasePresenter

/**
 * Thin layer over the catalog DAO. Each call looks up the database through getInstance instead of
 * keeping a reference.
 */
class CatalogPresenterImpl : BasePresenter<CatalogContract.View2>(), CatalogContract.Presenter,
    CoroutineScope by MainScope() {

    override suspend fun addCatalog(context: Context, catalog: Catalog) {
        CantookDatabase.getInstance(context).catalogDao().insert(catalog)
    }

    override suspend fun removeCatalog(context: Context, catalog: Catalog) {
        CantookDatabase.getInstance(context).catalogDao().deleteCatalog(catalog)
    }

    override suspend fun updateCatalog(context: Context, catalog: Catalog) {
        CantookDatabase.getInstance(context).catalogDao().updateCatalog(catalog)
    }

    /**
     * This is not a suspend function. It only hands back the DAO's Flow, and callers collect it to
     * receive each catalog list.
     */
    override fun observeCatalogs(context: Context): Flow<List<Catalog>> {
        return CantookDatabase.getInstance(context).catalogDao().observeAllSorted()
    }

    /**
     * Opens the catalog through OPDSUtilities, which stores its type first when it is unknown.
     */
    override suspend fun openCatalog(context: Context, catalog: Catalog) {
        OPDSUtilities.getInstance(context).openCatalog(catalog)
    }

}
