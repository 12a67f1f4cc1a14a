/*
 * Downloads a registry document from registryUrl, parses it as a Readium Manifest and exposes its
 * catalog collections as a list of RegistryCatalog entries through the state LiveData. Loading
 * starts from init, so each instance fetches the registry once. Tapping an entry saves it as a
 * Catalog row and, when the entry yields an Authentication, saves that too, linked by the new
 * catalog id. All results reach observers only through mutableState: it is set directly on the
 * main thread and updated with postValue from coroutine blocks.
 */
package com.lanredor.android.ui.catalogs

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.data.database.dao.AuthenticationDao
import com.lanredor.android.data.database.dao.CatalogDao
import com.lanredor.android.utils.extensions.readium.catalogCollections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.readium.r2.shared.publication.Manifest
import java.net.URL
import kotlin.io.readBytes

class CatalogRegistryViewModel(
    val registryUrl: URL?,
    val catalogDao: CatalogDao,
    val authenticationDao: AuthenticationDao
) : ViewModel() {

    /**
     * States observed by the UI; Browsing carries the parsed list and Authenticate carries the
     * rows just saved.
     */
    sealed class ViewState {
        object Loading : ViewState()
        object Error : ViewState()
        data class Browsing(val catalogs: List<RegistryCatalog>) : ViewState()
        object NeedsAuthentication : ViewState()
        data class Authenticate(val catalog: Catalog, val authentication: Authentication) : ViewState()
    }

    /**
     * Starts as Loading so observers see a loading state before the init coroutine runs.
     */
    private val mutableState = MutableLiveData<ViewState>(ViewState.Loading)

    val state: LiveData<ViewState>
        get() = mutableState

    init {
        viewModelScope.launch { loadCatalogs() }
    }

    /**
     * Passed as a function reference to RegistryCatalog.from to mark entries whose href already
     * has a stored catalog.
     */
    private suspend fun isCatalogUrlAlreadyAdded(url: String): Boolean {
        return catalogDao.getByHref(url) != null
    }

    private suspend fun loadCatalogs() {
        // A null registry URL yields an empty Browsing list instead of Error.
        if (registryUrl == null) {
            mutableState.value = ViewState.Browsing(emptyList())
            return
        }
        mutableState.value = ViewState.Loading
        // Reading and parsing run on the IO dispatcher, which is why the state inside this block
        // is set with postValue.
        withContext(Dispatchers.IO) {
            try {
                val registryData = registryUrl.readBytes()
                val registryJson = JSONObject(String(registryData))
                // A manifest that fails to parse posts Error, and return@withContext leaves the
                // block before Browsing is posted.
                val registry = Manifest.fromJSON(registryJson) ?: run {
                    mutableState.postValue(ViewState.Error)
                    return@withContext
                }

                val catalogCollections = registry.catalogCollections

                // mapNotNull drops every collection for which RegistryCatalog.from returns null.
                val catalogs = catalogCollections.mapNotNull {
                    RegistryCatalog.from(it, ::isCatalogUrlAlreadyAdded)
                }
                mutableState.postValue(ViewState.Browsing(catalogs))

            } catch (e: Exception) {
                mutableState.postValue(ViewState.Error)
            }
        }
    }

    fun onClickCatalog(registryCatalog: RegistryCatalog) {

        // Entries already added are ignored and the state stays as it is.
        if (registryCatalog.isAlreadyAdded) {
            return
        }

        mutableState.value = ViewState.Loading

        viewModelScope.launch {
            try {
                // Save catalog
                val catalog = registryCatalog.toCatalog()
                // insert returns the new row id as a Long; it is stored on the catalog so the
                // authentication below can refer to it.
                catalog.id = catalogDao.insert(catalog).toInt()

                // Save auth
                val auth = registryCatalog.toAuthentication(catalog.id)
                // No authentication means NeedsAuthentication; otherwise the auth row is saved and
                // its id set before Authenticate is posted.
                if (auth == null) {
                    // No authentication
                    mutableState.postValue(ViewState.NeedsAuthentication)
                } else {
                    auth.id = authenticationDao.insert(auth).toInt()
                    mutableState.postValue(ViewState.Authenticate(catalog, auth))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableState.postValue(ViewState.Error)
            }
        }
    }

    class Factory(
        val registryUrl: URL?,
        val catalogDao: CatalogDao,
        val authenticationDao: AuthenticationDao
    ) : ViewModelProvider.Factory {

        /**
         * Only CatalogRegistryViewModel or one of its supertypes can be created here; any other
         * class throws.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(CatalogRegistryViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return CatalogRegistryViewModel(registryUrl, catalogDao, authenticationDao) as T
            }
            throw IllegalAccessException("Unknown ViewModel class")
        }
    }
}
