/*
 * Loads OPDS catalog data for callers and sends wishlist PUT and DELETE requests on the UI's
 * behalf. Catalog fetches go through one shared OPDSClient and return a Try directly to the
 * suspending caller. Wishlist calls instead launch in viewModelScope and report only through
 * uiState. uiState starts as Idle and keeps only the latest event, so each finished wishlist
 * request overwrites the previous outcome.
 */
package com.lanredor.android.ui.opds

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import com.lanredor.android.utils.extensions.readium.createHttpClient
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.opds.authenticate
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest
import timber.log.Timber

class OPDSViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Outcomes published through uiState; the object cases equal themselves, so two successes in a
     * row do not re-emit from the StateFlow.
     */
    sealed class OpdsEvent {
        object Idle : OpdsEvent()

        data class OnParseDatasFailed(val e: Exception?) : OpdsEvent()
        data class OnParseDatasSuccessed(val parseData: ParseData?) : OpdsEvent()

        object AddToWishlistSucceeded : OpdsEvent()
        data class OnAddToWishlistFailed(val e: Exception) : OpdsEvent()

        object RemoveFromWishlistSucceeded : OpdsEvent()
        data class OnRemoveFromWishlistFailed(val e: Exception) : OpdsEvent()
    }

    /**
     * Only this class writes the state; observers get the read-only uiState below.
     */
    private val _uiState = MutableStateFlow<OpdsEvent>(OpdsEvent.Idle)
    val uiState: StateFlow<OpdsEvent> get() = _uiState.asStateFlow()

    /**
     * One client serves both fetchParseData and parseLink for the ViewModel's whole lifetime.
     */
    private val fetcher = OPDSClient(application, true, null)

    /**
     * Fetch a parse data from a given [url].
     */
    suspend fun fetchParseData(url: String, authenticationIdentifier: String?): Try<ParseData, HttpException> {
        // Runs in the caller's coroutine and leaves uiState untouched; errors come back inside the
        // Try.
        return fetcher.fetch(url, authenticationIdentifier)
    }

    /**
     * Fetch and parse an OPDS [link].
     *
     * When [authenticationIdentifier] is null, the href of the link's authenticate property is used.
     */
    suspend fun parseLink(
        link: Link,
        authenticationIdentifier: String? = null
    ): Try<ParseData, HttpException> {
        // For example, an explicit identifier "abc" wins; when it is null, the link's authenticate
        // href is used, and when that is absent too, null is passed.
        return fetcher.fetchLink(link, authenticationIdentifier ?: link.properties.authenticate?.href)
    }

    /**
     * Add [url] to the wishlist with a HTTP PUT request.
     *
     * Triggers [OpdsEvent.AddToWishlistSucceeded] or [OpdsEvent.OnAddToWishlistFailed].
     */
    fun addToWishlist(context: Context, url: String) {
        viewModelScope.launch {
            // A new client is built for each request from the given context rather than from the
            // application.
            val client = HttpClient.createHttpClient(context, true)
            client.fetch(HttpRequest(url = url, method = HttpRequest.Method.PUT))
                .onFailure { exception ->
                    Timber.e(exception)
                    // Failures are logged and stored; onSuccess only sets its event when the fetch
                    // succeeded.
                    _uiState.value = OpdsEvent.OnAddToWishlistFailed(exception)
                }
                .onSuccess {
                    _uiState.value = OpdsEvent.AddToWishlistSucceeded
                }
        }
    }

    /**
     * Remove [url] from the wishlist with a HTTP DELETE request.
     *
     * Triggers [OpdsEvent.RemoveFromWishlistSucceeded] or [OpdsEvent.OnRemoveFromWishlistFailed].
     */
    fun removeFromWishlist(context: Context, url: String) {
        viewModelScope.launch {
            // Mirrors addToWishlist; the only differences are the DELETE method and the events
            // that are set.
            val client = HttpClient.createHttpClient(context, true)
            client.fetch(HttpRequest(url = url, method = HttpRequest.Method.DELETE))
                .onFailure { exception ->
                    Timber.e(exception)
                    _uiState.value = OpdsEvent.OnRemoveFromWishlistFailed(exception)
                }
                .onSuccess {
                    _uiState.value = OpdsEvent.RemoveFromWishlistSucceeded
                }
        }
    }
}
