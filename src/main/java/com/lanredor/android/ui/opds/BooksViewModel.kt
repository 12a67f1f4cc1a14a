package com.lanredor.android.ui.opds

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import com.lanredor.android.ui.opds.paging.OPDSBookPagingSource
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import org.readium.r2.shared.opds.Feed
import org.readium.r2.shared.publication.Link

class BooksViewModel(context: Context, url: String) : ViewModel() {
    private val opdsClient = OPDSClient(context, true, null)

    /**
     * The source the pager loads now: a refresh (or a retry after a failed refresh) makes a fresh
     * one, since a paging source is used only once.
     */
    private val feedPagingSource = MutableStateFlow<OPDSBookPagingSource?>(null)

    /**
     * Pages of 20; cachedIn keeps loaded pages across configuration changes.
     */
    val pagingFlow = Pager(
        PagingConfig(
            pageSize = 20,
        ),
        pagingSourceFactory = { OPDSBookPagingSource(opdsClient, Link(href = url)).also { feedPagingSource.value = it } }
    ).flow.cachedIn(viewModelScope)

    /**
     * Read from the source the pager loads, so the feed matches the pages shown.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val feedFlow: StateFlow<Feed?> = feedPagingSource
        .flatMapLatest { it?.feedState ?: flowOf(null) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    class BooksViewModelFactory (val context: Context, val url: String) : ViewModelProvider.Factory {
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only BooksViewModel can be built; any other class throws.
            if (modelClass.isAssignableFrom(BooksViewModel::class.java)) {
                return BooksViewModel(context, url) as T
            }
            throw IllegalAccessException("Unknown ViewModel class")
        }
    }
}
