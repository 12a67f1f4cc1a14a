package com.lanredor.android.ui.opds

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import com.lanredor.android.ui.opds.paging.OPDSBookPagingSource
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.shared.opds.Feed
import org.readium.r2.shared.publication.Link

class BooksViewModel(context: Context, url: String) : ViewModel() {
    private val feedPagingSource: OPDSBookPagingSource = OPDSBookPagingSource(
        OPDSClient(context, true, null), Link(href = url)
    )

    /**
     * Pages of 20; cachedIn keeps loaded pages across configuration changes.
     */
    val pagingFlow = Pager(
        PagingConfig(
            pageSize = 20,
        ),
        pagingSourceFactory = { feedPagingSource }
    ).flow.cachedIn(viewModelScope)

    /**
     * Read from the same source the pager loads, so the feed matches the pages shown.
     */
    val feedFlow: StateFlow<Feed?>
        get() = feedPagingSource.feedState

    class BooksViewModelFactory (val context: Context, val url: String) : ViewModelProvider.Factory {
        @Suppress("unchecked_cast")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // Only BooksViewModel can be built; any other class throws.
            if (modelClass.isAssignableFrom(BooksViewModel::class.java)) {
                return BooksViewModel(context, url) as T
            }
            throw IllegalAccessException("Unknown ViewModel class")
        }
    }
}
