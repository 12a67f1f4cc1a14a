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
 * Thin layer over the catalog DAO. Each call looks up the database through getDatabase instead of
 * keeping a reference.
 */
class CatalogPresenterImpl : BasePresenter<CatalogContract.View2>(), CatalogContract.Presenter,
    CoroutineScope by MainScope() {

    override suspend fun addCatalog(context: Context, catalog: Catalog) {
        val catalogDao = CantookDatabase.getDatabase(context).catalogDao()
        catalogDao.insert(catalog)
    }

    override suspend fun removeCatalog(context: Context, catalog: Catalog) {
        val catalogDao = CantookDatabase.getDatabase(context).catalogDao()
        catalogDao.delete(catalog)
    }

    override suspend fun updateCatalog(context: Context, catalog: Catalog) {
        val catalogDao = CantookDatabase.getDatabase(context).catalogDao()
        catalogDao.update(catalog)
    }

    /**
     * This is not a suspend function. It only hands back the DAO's Flow, and callers collect it to
     * receive each catalog list.
     */
    override fun observeCatalogs(context: Context): Flow<List<Catalog>> {
        val catalogDao = CantookDatabase.getDatabase(context).catalogDao()
        return catalogDao.observeAll()
    }

    /**
     * The catalog file is written through OPDSUtilities, apart from the database row. This call
     * neither inserts nor updates the catalog.
     */
    override suspend fun saveCatalogFile(context: Context, catalog: Catalog) {
        OPDSUtilities.getInstance(context).saveCatalog(catalog)
    }

}
