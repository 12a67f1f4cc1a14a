/*
 * Pages the publications of an OPDS feed for the Paging library. Each load fetches one feed page
 * through the OPDS client, starting from the constructor link when no key is given, and passes on
 * the feed's "next" link as the key for the page after it. The last feed fetched is published
 * through feedState, so callers can read the feed's own data next to the paged items.
 */
package com.lanredor.android.ui.opds.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.lanredor.android.ui.opds.OPDSClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.shared.opds.Feed
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.firstWithRel
import timber.log.Timber

class OPDSBookPagingSource(
    private val opdsClient: OPDSClient,
    private val link: Link,
) : PagingSource<Link, Publication>() {

    private val mutableFeedState = MutableStateFlow<Feed?>(null)

    val feedState: StateFlow<Feed?>
        get() = mutableFeedState

    /**
     * Returning null makes a refresh start again from the constructor link, not from the page last
     * shown.
     */
    override fun getRefreshKey(state: PagingState<Link, Publication>): Link? = null

    override suspend fun load(params: LoadParams<Link>): LoadResult<Link, Publication> {
        val link = params.key ?: link

        return try {
            val feed = opdsClient.fetchLink(link)
                .mapFailure { Exception("Failed to load OPDS page at ${link.href}", it) }
                .getOrThrow()
                .feed
                ?: throw Exception("The OPDS page is not a publications feed, at ${link.href}")
            mutableFeedState.value = feed

            val publications = feed.publications
            val nextLink = feed.links.firstWithRel("next")
                ?.let {
                    // A next link equal to the current one would make paging ask for the same page
                    // forever, so it ends paging instead.
                    if (it != link)
                        it
                    else
                        null
                }

            LoadResult.Page(
                data = publications,
                prevKey = null,
                nextKey = nextLink
            )
        } catch (e: Exception) {
            // A failed fetch and a non-publication feed both end up here, so the paging list shows
            // an error state and the app does not crash.
            Timber.e(e)
            LoadResult.Error(e)
        }
    }
}
