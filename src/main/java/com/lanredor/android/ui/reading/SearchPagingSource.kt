package com.lanredor.android.ui.reading

import androidx.paging.PagingSource
import androidx.paging.PagingState
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.LocatorCollection
import org.readium.r2.shared.publication.services.search.SearchException
import org.readium.r2.shared.util.Try

/**
 * Pages the results of a search inside a publication: each page is what [listener] gives next,
 * and paging ends when it gives null.
 */
class SearchPagingSource(private val listener: Listener) : PagingSource<Unit, Locator>() {

    interface Listener {
        suspend fun next(): Try<LocatorCollection?, SearchException>
    }

    override val keyReuseSupported: Boolean get() = true

    override fun getRefreshKey(state: PagingState<Unit, Locator>): Unit? = null

    override suspend fun load(params: LoadParams<Unit>): LoadResult<Unit, Locator> =
        listener.next().fold(
            onSuccess = { collection ->
                LoadResult.Page(data = collection?.locators.orEmpty(), prevKey = null, nextKey = collection?.let { Unit })
            },
            onFailure = { LoadResult.Error(it) }
        )
}
