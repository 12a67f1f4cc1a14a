/*
 * Backs the home screen: it exposes database-backed lists of publications (expiring soon, recently
 * added, recently read), builds branding carousels from configured OPDS links, and loads the
 * user's authenticated OPDS bookshelves. Bookshelf loading runs through loadOpdsBookshelves, then
 * loadOpdsBookshelf, then fetchShelfFeed. It watches the stored authentications, fetches and saves
 * each one's authentication document, finds the OPDS 2 shelf link in it, then fetches and parses
 * that feed. Every shelf reports its progress through the one stateFlow, so a collector sees the
 * shelves' states interleaved and only the latest value is retained. Carousels are reported
 * separately through the bookShelves LiveData.
 */
package com.lanredor.android.ui.home

import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.lanredor.android.bean.OPDSBookshelfModel
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationWithAuthors
import com.lanredor.android.data.database.bean.PublicationFilter
import com.lanredor.android.ui.opds.OPDSClient
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import com.lanredor.android.ui.opds.auth.isAuthenticated
import com.lanredor.android.ui.opds.auth.saveDocumentIfNotEmpty
import com.lanredor.android.utils.BookImportUtilities
import com.lanredor.android.utils.LibraryIOUtilities
import java.io.IOException
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val brandingConfig = BrandingConfig[application]
    private val database = CantookDatabase.getInstance(application)

    /**
     * Start carries a model built from the link alone; Empty means the authentication document has
     * no shelf link; SignIn means the feed request was Unauthorized; Successed holds the parsed
     * feed; Failed covers every other error.
     */
    sealed class UiState {
        object IdleState : UiState()
        object LoadingState : UiState()
        data class OnGetBookShelfBookStart(val opdsBookshelfModel: OPDSBookshelfModel) : UiState()
        data class OnGetBookShelfForEmpty(val opdsBookshelfModel: OPDSBookshelfModel) : UiState()
        data class OnGetBookShelfForSignIn(val opdsBookshelfModel: OPDSBookshelfModel) : UiState()
        data class OnGetBookShelfBookSuccessed(val opdsBookshelfModel: OPDSBookshelfModel) : UiState()
        data class OnGetBookShelfBookFailed(val opdsBookshelfModel: OPDSBookshelfModel) : UiState()
    }

    /**
     * Starts at IdleState, and is reset to LoadingState whenever the stored authentication list
     * emits.
     */
    private val stateFlow = MutableStateFlow<UiState>(UiState.IdleState)

    /**
     * Filled only by getOPDSBooks, which posts the same growing list after each non-empty
     * carousel.
     */
    private val bookShelves = MutableLiveData<List<BlockItem>>()

    fun getState(): StateFlow<UiState> = stateFlow.asStateFlow()

    fun getExpiringSoonPublications(endTime: Date): Flow<List<MPublicationWithAuthors>> {
        return database.publicationDao().getPublicationsFlow(PublicationFilter.ExpiringSoon(endTime))
    }

    fun getBookShelves(): LiveData<List<BlockItem>> = bookShelves

    fun getRecentlyAddedPublications(): Flow<List<MPublicationWithAuthors>> {
        // The cutoff Date is taken once, when this is called, so the returned flow keeps that
        // fixed reference time.
        return database.publicationDao().getPublicationsFlow(PublicationFilter.RecentlyAdded(Date()))
    }

    fun getRecentlyReadPublications(): Flow<List<MPublicationWithAuthors>> {
        return database.publicationDao().getPublicationsFlow(PublicationFilter.RecentlyRead)
    }

    fun importBooksFromAssets(fragment: Fragment) {
        BookImportUtilities.getInstance(fragment.requireContext())
            .importBookFromAssets(fragment, false)
    }

    /**
     * Links are fetched one after another in a single coroutine, so carousels appear in their
     * configured order. Links that fail or return no publications are skipped.
     */
    fun loadBrandingCarousels(): Job = viewModelScope.launch {
        val bookList = mutableListOf<BlockItem>()
        if (!brandingConfig.features.homepage.enabled) return@launch

        brandingConfig.features.homepage.links.forEach { link ->
            getOPDSBooks(link, bookList)
        }
    }

    /**
     * Suspends until a final state has been set for this shelf. Any exception raised while
     * fetching the document or inside fetchShelfFeed is logged and reported as Failed, using the
     * link-only model.
     */
    suspend fun loadOpdsBookshelf(link: Link, title: String, allowUserInteraction: Boolean) {
        val model = OPDSBookshelfModel.fromLink(link, null, title)
        stateFlow.value = UiState.OnGetBookShelfBookStart(model)
        try {
            AuthenticationDocument.fetch(getApplication(), link.href)
                .getOrThrow()
                .also { document -> database.authenticationDao().saveDocumentIfNotEmpty(document) }
                .let { document ->
                    // Looks for the OPDS 2 bookshelf feed advertised by the authentication document.
                    document.links.firstOrNull { shelfLink ->
                        shelfLink.rels.contains("http://opds-spec.org/shelf") &&
                                shelfLink.mediaType.matches(MediaType.OPDS2)
                    }.let { shelfLink ->
                        if (shelfLink != null)
                            // The original link is passed as the retry link, so a retry starts
                            // again from the authentication document URL instead of the shelf
                            // feed.
                            fetchShelfFeed(shelfLink, title, link, allowUserInteraction, document)
                        else
                            stateFlow.value = UiState.OnGetBookShelfForEmpty(model.copy(authenticationDocument = document))
                    }
                }
        } catch (e: Exception) {
            Timber.e(e)
            stateFlow.value = UiState.OnGetBookShelfBookFailed(model)
        }
    }

    private suspend fun getOPDSBooks(link: Link, bookList: MutableList<BlockItem>) {
        val result =
            OPDSClient(getApplication(), false, null).fetchLink(link)
        if (result.isSuccess) {
            val parseData = result.getOrThrow()
            val opdsBookshelfModel = OPDSBookshelfModel.fromParseData(
                getApplication(), parseData, link.title.orEmpty(), link
            )
            val publications = opdsBookshelfModel.publications
            if (!publications.isNullOrEmpty()) {
                val blockItem = BlockItem(BlockItem.BlockStatus.SUCCESS, opdsBookshelfModel)
                bookList.add(blockItem)
                // postValue can be called from any thread. Observers receive the same mutable list
                // instance each time, now holding one more item.
                bookShelves.postValue(bookList)
            }
        }
        // A failed carousel is only logged; no UI state changes, so it is simply absent from the
        // list.
        if (result.isFailure) {
            Timber.e(result.exceptionOrNull())
        }
    }

    @Throws(IOException::class)
    suspend fun deleteBookFile(context: Context, book: MPublication) {
        LibraryIOUtilities.deleteBook(book, context)
    }

    private suspend fun fetchShelfFeed(
        link: Link,
        title: String,
        retryLink: Link,
        allowUserInteraction: Boolean,
        authenticationDocument: AuthenticationDocument?,
    ) {
        val client = OPDSClient(getApplication(), allowUserInteraction, null)
        // Passes the authentication document's identifier, or null when there is no document.
        client.fetchLink(link, authenticationDocument?.identifier).also { result ->
            if (result.isSuccess) {
                val parseData = result.getOrThrow()
                val model =
                    OPDSBookshelfModel.fromParseData(
                        getApplication(),
                        parseData,
                        title,
                        link,
                        retryLink,
                        authenticationDocument,
                    )
                stateFlow.value = UiState.OnGetBookShelfBookSuccessed(model)
            }
            if (result.isFailure) {
                val model = OPDSBookshelfModel.fromLink(link, retryLink, title)
                // Kind Unauthorized leads to the sign-in state without logging. Any other failure
                // kind is logged and reported as Failed.
                val exception = result.exceptionOrNull() as HttpException
                if (exception.kind == HttpException.Kind.Unauthorized) {
                    stateFlow.value = UiState.OnGetBookShelfForSignIn(model)
                } else {
                    Timber.e(exception)
                    stateFlow.value = UiState.OnGetBookShelfBookFailed(model)
                }
            }
        }
    }

    /**
     * Observation is tied to the given lifecycle owner. Each emission launches a new coroutine
     * without cancelling earlier ones, so overlapping loads can interleave their states. Within
     * one emission, only entries that pass isAuthenticated are loaded, one by one and with user
     * interaction disabled.
     */
    fun loadOpdsBookshelves(viewLifecycleOwner: LifecycleOwner) {
        database.authenticationDao().observeAll().asLiveData().observe(viewLifecycleOwner) { authentications ->
            stateFlow.value = UiState.LoadingState
            viewModelScope.launch {
                authentications.forEach { auth ->
                    if (auth.isAuthenticated(getApplication())) {
                        loadOpdsBookshelf(
                            Link(href = auth.identifier),
                            auth.title,
                            false
                        )
                    }
                }
            }
        }
    }
}
