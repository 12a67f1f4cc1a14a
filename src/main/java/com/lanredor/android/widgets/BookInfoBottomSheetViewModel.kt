/*
 * Drives a publication detail sheet, built from either an OPDS publication with an optional preset
 * action or a stored publication. It exposes the current publication and a UiState flow. Actions
 * picked in the UI go through handleOPDSAction to _handleOPDSAction, which opens, downloads,
 * borrows, cancels holds or hands links to the browser. Most outcomes end in refreshOPDSActions,
 * which rebuilds the action list, or in a Finished state. Borrow and cancel-hold replies are
 * parsed as manifests and replace the held publication, so later action lists follow the server's
 * answer. Download progress and import events arrive from outside and are matched against the
 * current publication before they change the state.
 */
package com.lanredor.android.widgets

import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.lanredor.android.R
import com.lanredor.android.bean.DownloadModel
import com.lanredor.android.bean.event.ImportBookFinishedEvent
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.opds.OPDSAction
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.FileDownloadUtilities
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.TimeFormatter
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.extensions.readium.fetchLink
import com.lanredor.android.utils.extensions.readium.hasOnlyAcsmAcquisition
import com.lanredor.android.utils.extensions.readium.isLcpAcquisition
import com.lanredor.android.utils.extensions.readium.lcpHashedPassphraseHex
import com.lanredor.android.utils.extensions.readium.selfLink
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.readium.r2.shared.UserException
import org.readium.r2.shared.opds.Availability
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.opds.availability
import org.readium.r2.shared.publication.opds.holds
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpRequest
import timber.log.Timber

class BookInfoBottomSheetViewModel(
    application: Application,
    private val input: Input
) : AndroidViewModel(application) {
    /**
     * The two ways the sheet can be opened. Only OpdsInput seeds the publication flow and is
     * handled by loadInitialState, so with a PublicationInput the publication starts as null and
     * loadInitialState leaves the state unchanged.
     */
    sealed class Input {
        /**
         * When action is set, loadInitialState runs it at once, but only if no download for this
         * publication is already in progress.
         */
        class OpdsInput(
            val publication: Publication,
            val action: OPDSAction? = null
        ) : Input()

        class PublicationInput(
            val publication: MPublication
        ) : Input()
    }

    sealed class UiState {
        object Idle : UiState()
        /**
         * A null progress means no figure is known. updateDownloadStatus fills it with the
         * download model's progress, for example Loading(42.0).
         */
        data class Loading(val progress: Double? = null) : UiState()
        data class Message(val message: String) : UiState()
        data class Finished(val message: String? = null) : UiState()
        data class OPDSActions(
            val actions: List<OPDSAction>,
            val message: String?
        ) : UiState()
    }

    /**
     * Starts as Loading, so the sheet shows progress until loadInitialState or a handled action
     * sets the first real state.
     */
    private val uiState = MutableStateFlow<UiState>(UiState.Loading())
    /**
     * Seeded only from OPDS input. Later it is replaced by the manifests that come back from
     * borrow and cancel-hold requests.
     */
    private val publication =
        MutableStateFlow<Publication?>((input as? Input.OpdsInput)?.publication)
    private val actions = MutableStateFlow<List<OPDSAction>>(emptyList())

    private var lastAction: OPDSAction? = null

    fun getActions(): StateFlow<List<OPDSAction>> = actions.asStateFlow()

    fun getPublication(): StateFlow<Publication?> = publication.asStateFlow()

    fun getUiState(): StateFlow<UiState> = uiState.asStateFlow()

    /**
     * On success the state goes back to plain Loading, and updateDownloadStatus then moves it
     * forward from download events. On failure a UserException supplies its own localized text.
     * Any other exception falls back to the generic download_failed string.
     */
    private suspend fun downloadLcp(context: Context, publication: Publication, link: Link) {
        try {
            FileDownloadUtilities
                .getInstance(context)
                .downloadAndImportLCPFile(
                    context,
                    link.href,
                    link.properties.lcpHashedPassphraseHex(),
                    publication,
                    publication.selfLink
                )

            uiState.value = UiState.Loading()
        } catch (e: Exception) {
            val messageText = (e as? UserException)?.let {
                it.getUserMessage(context)
            } ?: context.getString(R.string.download_failed)

            uiState.value = UiState.Message(messageText)
        }
    }

    /**
     * A network failure keeps the sheet usable by relisting the actions with the error text. An
     * OPDS or JSON reply is read as a manifest. Any other media type is taken as a page: it is
     * opened through openUrl and the sheet finishes.
     */
    private suspend fun borrow(context: Context, link: Link) {
        val client = HttpClient.createHttpClient(context)

        fetchLink(
            client = client,
            link = link
        ).onFailure { exception ->
            val messageText = exception.getUserMessage(context)
            refreshOPDSActions(context, messageText)
        }.onSuccess { response ->
            when {
                response.response.mediaType.isOpds ||
                        response.response.mediaType.isJson -> {
                    try {
                        val manifest = JSONObject(String(response.body, Charsets.UTF_8))
                            .let {
                                @Suppress("DEPRECATION")
                                Manifest.fromJSON(it)
                            }

                        @Suppress("DEPRECATION")
                        val publication = manifest
                            ?.let(::Publication)
                            ?: throw Exception("Invalid manifest")
                        // Stored before the availability checks, so that even when a later check
                        // throws, the catch block's refreshOPDSActions builds its actions from the
                        // new manifest.
                        this.publication.value = publication

                        // Only the first link that carries availability is used; any later ones
                        // are ignored.
                        val borrowedLink = publication.links.firstOrNull {
                            it.properties.availability != null
                        } ?: throw Exception("Missing link with availability")

                        val availability = borrowedLink.properties.availability
                            ?: throw Exception("Missing link with availability")

                        // READY and RESERVED build a message and relist the actions. AVAILABLE and
                        // UNAVAILABLE throw into the catch below, so AVAILABLE shows borrow_failed
                        // followed by "State still available" on the next line.
                        when (availability.state) {
                            Availability.State.READY -> {
                                var messageText =
                                    context.getString(R.string.loan_available_now)
                                // The expiry line is appended only when the loan reports an end
                                // date.
                                availability.until?.let {
                                    messageText += "\n" + String.format(
                                        context.getString(R.string.loan_expire_on_message),
                                        TimeFormatter.formatDate(it)
                                    )
                                }
                                refreshOPDSActions(context, messageText)
                            }

                            Availability.State.AVAILABLE -> {
                                throw Exception("State still available")
                            }

                            Availability.State.RESERVED -> {
                                var messageText = context.getString(R.string.in_hold_queue)

                                availability.until?.let {
                                    messageText += "\n" + String.format(
                                        context.getString(R.string.publication_util_message),
                                        TimeFormatter.formatDate(it)
                                    )
                                }

                                // The queue line is added only when both numbers are known. For
                                // example, position 3 and total 10 are formatted into
                                // publication_total_message in that order.
                                borrowedLink.properties.holds?.let {
                                    if (it.total != null && it.position != null) {
                                        messageText += "\n" + String.format(
                                            context.getString(R.string.publication_total_message),
                                            it.position,
                                            it.total
                                        )
                                    }
                                }

                                refreshOPDSActions(context, messageText)
                            }

                            Availability.State.UNAVAILABLE -> {
                                throw Exception("Not available")
                            }
                        }
                    } catch (e: Exception) {
                        // Every failure inside the parsing block lands here, shown as
                        // borrow_failed with the exception text on its own line.
                        val messageText =
                            context.getString(R.string.borrow_failed) + "\n" + e.localizedMessage
                        refreshOPDSActions(context, messageText)
                    }
                }

                else -> {
                    uiState.value = UiState.Finished()
                    OPDSUtilities.getInstance(context).openUrl(link.href, context)
                }
            }
        }
    }

    /**
     * Uses the publication updated by earlier borrow or cancel-hold replies when one exists, and
     * otherwise the one from the input. A detached fragment ends the call before any state
     * changes. Otherwise the action is recorded and Loading is shown before dispatching.
     */
    private suspend fun _handleOPDSAction(
        action: OPDSAction,
        fragment: Fragment
    ) {
        val publication = this.publication.value ?: (input as Input.OpdsInput).publication
        val activity = fragment.activity ?: return
        val opdsUtilities = OPDSUtilities.getInstance(activity)
        lastAction = action
        uiState.value = UiState.Loading()
        when (action) {
            is OPDSAction.Open -> {
                // Open finishes the sheet right after the open request, without waiting for any
                // result.
                BookOpenUtilities
                    .getInstance(activity)
                    .openBook(activity, action.publication)

                uiState.value = UiState.Finished()
            }

            is OPDSAction.Download -> {
                // Links that are not LCP go through downloadIfAttached, which needs the fragment,
                // and the state stays Loading. LCP links go through downloadLcp with their hashed
                // passphrase. Progress for both then arrives through onDownloadProgressUpdate.
                if (!action.link.isLcpAcquisition) {
                    FileDownloadUtilities
                        .getInstance(activity)
                        .downloadIfAttached(
                            link = action.link,
                            publication = publication,
                            fragment = fragment
                        )
                } else {
                    downloadLcp(activity, publication, action.link)
                }
            }

            is OPDSAction.AccessOnline -> {
                opdsUtilities.openInBrowser(action.link, activity)
                uiState.value = UiState.Finished()
            }

            is OPDSAction.Borrow -> {
                // An HTML borrow link is a web page, so it is opened in the browser. Any other
                // media type is requested and parsed by borrow.
                if (action.link.mediaType.isHtml) {
                    opdsUtilities.openInBrowser(action.link, activity)
                    uiState.value = UiState.Finished()
                } else {
                    borrow(activity, action.link)
                }
            }

            is OPDSAction.CancelHold -> {
                uiState.value = UiState.Loading()

                val client = HttpClient.createHttpClient(activity)
                // Sends DELETE to the hold link. A failure relists the actions with the error
                // text. On success, Finished with the success message is set first. The body is
                // then read as a manifest to replace the publication, and a parse failure is only
                // logged, so the success state stands.
                client.fetch(
                    HttpRequest(
                        url = action.link.href,
                        method = HttpRequest.Method.DELETE
                    )
                ).onFailure {
                    val messageText = it.getUserMessage(activity)
                    refreshOPDSActions(activity, messageText)
                }.onSuccess {
                    uiState.value = UiState.Finished(activity.getString(R.string.cancel_hold_success))

                    try {
                        val manifest = JSONObject(String(it.body, Charsets.UTF_8))
                            .let {
                                @Suppress("DEPRECATION")
                                Manifest.fromJSON(it)
                            }

                        @Suppress("DEPRECATION")
                        this.publication.value = manifest
                            ?.let(::Publication)
                            ?: throw Exception("Invalid manifest")
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
            }

            is OPDSAction.Buy -> {
                // Buy only opens the link's URL and closes the sheet.
                opdsUtilities.openUrl(action.link.href, activity)
                uiState.value = UiState.Finished()
            }
        }
    }

    /**
     * Rebuilds the action list from the current publication and the publication DAO, then
     * publishes it together with the optional message. When no publication is held, nothing
     * changes and the previous state, such as Loading, remains.
     */
    internal suspend fun refreshOPDSActions(
        context: Context,
        optionalInfo: String? = null
    ) {
        publication.value?.let {
            val actions = OPDSAction.getActions(
                it,
                CantookDatabase.getInstance(context).publicationDao()
            )

            uiState.value = UiState.OPDSActions(
                actions = actions,
                message = optionalInfo
            )
        }
    }

    /**
     * Ignores events for other books. LCP downloads are matched by link href against the
     * publication's self link; others are matched by metadata identifier. A current publication
     * with a null identifier never matches a download that is not LCP.
     */
    private suspend fun updateDownloadStatus(downloadModel: DownloadModel) {
        val context = getApplication<Application>()

        val publication = publication.value ?: run {
            return
        }

        if (downloadModel.isLCPPublication) {
            val link = downloadModel.link ?: return
            if (link.href != publication.selfLink?.href) {
                return
            }
        } else {
            if (publication.metadata.identifier == null ||
                publication.metadata.identifier != downloadModel.publication?.metadata?.identifier
            ) {
                return
            }
        }
        // A progress of -1 marks a failed download and relists the actions with download_failed.
        // Any other value, such as 42, becomes Loading(42.0). A null progress changes nothing.
        downloadModel.progress?.toDouble()?.let { it ->
            if (it == -1.0) {
                val messageText = context.getString(R.string.download_failed)
                refreshOPDSActions(context, messageText)
            } else {
                uiState.value = UiState.Loading(it)
            }
        }
    }


    /**
     * Runs in viewModelScope, so the work is cancelled when the view model is cleared. The
     * fragment is held until the action completes.
     */
    fun handleOPDSAction(
        action: OPDSAction,
        fragment: Fragment
    ) {
        viewModelScope.launch {
            _handleOPDSAction(action, fragment)
        }
    }

    /**
     * Skips failed imports and publications without a self link. The stored record imported from
     * that href is looked up, preferring a publication that is not a sample over a sample one.
     */
    fun onBookImported(
        activity: FragmentActivity,
        event: ImportBookFinishedEvent
    ) {
        if (!event.success)
            return

        val source = publication.value?.selfLink?.href ?: return

        viewModelScope.launch {
            val dao = CantookDatabase
                .getInstance(activity)
                .publicationDao()

            val createdPublication =
                dao.getNonSamplePublications(source).firstOrNull()
                ?: dao.getSamplePublications(source).firstOrNull()

            val bookOpenUtilities = BookOpenUtilities.getInstance(activity)

            if (createdPublication != null) {
                // RWPM records are opened directly and the sheet finishes. Other media types only
                // relist the actions, rebuilt against the database. If no record is found, the
                // state is left as it was.
                if (createdPublication.mediaType.isRwpm) {
                    bookOpenUtilities.openBook(
                        activity,
                        createdPublication
                    )

                    uiState.value = UiState.Finished()

                } else {
                    refreshOPDSActions(activity)
                }
            }
        }
    }

    /**
     * Entry point for external download events; the filtering and state change happen in
     * updateDownloadStatus.
     */
    fun onDownloadProgressUpdate(downloadModel: DownloadModel) {
        viewModelScope.launch {
            updateDownloadStatus(downloadModel)
        }
    }

    /**
     * Returns without changing the Loading state for a detached fragment or non-OPDS input. A
     * download already in progress takes precedence, and the state follows it. Otherwise the
     * preset action runs. Without a preset action, the actions are listed, unless the
     * publication's only acquisition is ACSM, in which case the state becomes Idle.
     */
    suspend fun loadInitialState(fragment: Fragment) {
        val activity = fragment.activity ?: return
        val input = input as? Input.OpdsInput ?: return
        val downloadModel = FileDownloadUtilities
            .getInstance(activity)
            .findDownloadModel(input.publication)
        if (downloadModel != null) {
            updateDownloadStatus(downloadModel)
        } else { //There is no downloading in progress
            if (input.action != null) {
                _handleOPDSAction(input.action, fragment)
            } else if (!input.publication.hasOnlyAcsmAcquisition) {
                refreshOPDSActions(activity)
            } else {
                uiState.value = UiState.Idle
            }
        }
    }

    /**
     * Writes the given record through the DAO only; none of the flows here are updated.
     */
    suspend fun savePublication(context: Context, publication: MPublication) {
        CantookDatabase.getInstance(context).publicationDao()
            .updatePublication(publication)
    }

    companion object BookInfoViewModelCompanion {
        /**
         * The constructor also needs an Input, so the default factory cannot build this class.
         * This one creates it from the given application and input, and throws for any unrelated
         * view model class.
         */
        fun viewModelFactory(
            application: Application,
            input: Input
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    if (modelClass.isAssignableFrom(BookInfoBottomSheetViewModel::class.java)) {
                        @Suppress("UNCHECKED_CAST")
                        return BookInfoBottomSheetViewModel(application, input) as T
                    }
                    throw IllegalAccessException("Unknown ViewModel class")
                }
            }
        }
    }
}
