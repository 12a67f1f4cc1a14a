/*
 * Runs the screen for one authentication document and publishes its progress as a StateFlow of
 * UiState, changed by three actions. loadProfileData fetches the document's profile link as text
 * and publishes Browsing or Error. onClickDisconnect deletes stored credentials, posts a bookshelf
 * refresh event and publishes Disconnected. onClickRemove deletes credentials and the stored
 * authentication record, then publishes Removed. fetchProfileData is a separate path through an
 * OPDSClient that returns its result to the caller and leaves the state alone.
 */
package com.lanredor.android.ui.catalogs

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.lanredor.android.bean.event.BookshelfRefreshEvent
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.opds.OPDSClient
import com.lanredor.android.ui.opds.auth.AuthenticationCredentialsDao
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import com.lanredor.android.utils.extensions.readium.createHttpClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.readium.r2.shared.UserException
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.http.fetchString
import timber.log.Timber

class CatalogProfileViewModel(context: Context, private val document: AuthenticationDocument) : ViewModel() {

    /**
     * Only the read-only view is exposed. The state starts as Loading, so a collector sees loading
     * before any load has run.
     */
    private val mutableState = MutableStateFlow<UiState>(UiState.Loading)
    val state: StateFlow<UiState> = mutableState.asStateFlow()

    sealed class UiState {

        object Loading : UiState()

        // datas holds the raw response text. It is null when the document has no profile link.
        data class Browsing(val datas: String?) : UiState()

        object Disconnected : UiState()

        object Removed : UiState()

        data class Error(val error: UserException? = null) : UiState()
    }

    /**
     * The client is created once per view model and reused by every fetchProfileData call.
     */
    private val profileFetcher = OPDSClient(context, true, null)

    suspend fun fetchProfileData(link: Link, authenticationId: String? = null): Try<ParseData, HttpException> {
        return profileFetcher.fetchLink(link, authenticationId)
    }

    fun loadProfileData(context: Context): Job {
        return viewModelScope.launch {
            // With no profile link, the state goes straight to Browsing(null) without passing
            // through Loading.
            val link = document.profileLink ?: run {
                mutableState.value = UiState.Browsing(null)
                return@launch
            }
            // The state is reset to Loading so that a repeated call shows loading again before its
            // new response arrives.
            mutableState.value = UiState.Loading

            try {
                val response = HttpClient.createHttpClient(context, true)
                    .fetchString(HttpRequest(link.href))

                // A Try is either a success or a failure, so exactly one of the two branches below
                // runs.
                if (response.isSuccess)
                    mutableState.value = UiState.Browsing(response.getOrThrow())
                if (response.isFailure) {
                    val error = response.exceptionOrNull()
                    Timber.e(error)
                    mutableState.value = UiState.Error(error)
                }

            } catch (e: Exception) {
                Timber.e(e)
                // Any exception that is not a UserException becomes Error(null), so the screen
                // still reaches the error state, but without details.
                mutableState.value = UiState.Error(e as? UserException)
            }
        }
    }

    fun onClickDisconnect(context: Context) {
        viewModelScope.launch {
            // The credentials are removed before the event is posted and the state is updated.
            AuthenticationCredentialsDao(context).deleteCredentials(document.identifier)
            EventBus.getDefault().post(BookshelfRefreshEvent())
            mutableState.value = UiState.Disconnected
        }
    }

    fun onClickRemove(context: Context) {
        viewModelScope.launch {
            AuthenticationCredentialsDao(context).deleteCredentials(document.identifier)
            val authDao = CantookDatabase.getInstance(context).authenticationDao()
            // If no stored record matches the identifier, the coroutine ends here. The credentials
            // are already deleted, but the state never becomes Removed.
            val authentication = authDao.getByIdentifier(document.identifier) ?: return@launch
            authentication.deleteSelf(context)
            mutableState.value = UiState.Removed
        }
    }

    companion object {
        fun createFactory(context: Context, document: AuthenticationDocument): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {

                // Only requests that CatalogProfileViewModel can satisfy are built. Any other
                // class throws.
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    if (modelClass.isAssignableFrom(CatalogProfileViewModel::class.java)) {
                        @Suppress("UNCHECKED_CAST")
                        return CatalogProfileViewModel(context, document) as T
                    }
                    throw IllegalAccessException("Unknown ViewModel class")
                }
            }
    }

}
