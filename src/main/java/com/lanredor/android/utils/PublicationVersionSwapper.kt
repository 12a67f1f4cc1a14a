package com.lanredor.android.utils

import android.content.Context
import android.webkit.URLUtil
import com.lanredor.android.data.database.bean.PublicationVersion
import com.lanredor.android.utils.extensions.readium.isPackagedPublication
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.http.download
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

/**
 * This class allows swapping between RWPM and packaged versions of publications.
 */
class PublicationVersionSwapper(
    context: Context,
    private val entity: PublicationEntity
) {
    /**
     * The application context is kept so the swapper does not hold on to an Activity while it
     * shows messages or builds FileStorage.
     */
    private val context = context.applicationContext

    /**
     * There is no replay, so events raised while nothing collects are dropped, and emit suspends
     * until current collectors take each event.
     */
    private val _events = MutableSharedFlow<SwapEvent>()
    val events: SharedFlow<SwapEvent> = _events.asSharedFlow()

    sealed class SwapEvent {
        /**
         * The publication is already in the requested version.
         */
        data object RejectedEvent : SwapEvent()

        /**
         * The alternate links matching the requested version.
         */
        data class SelectedLinksEvent(val links: List<Link>) : SwapEvent()

        /**
         * The given file was imported in the library.
         */
        data class ImportedFileEvent(val file: File) : SwapEvent()

        /**
         * The swap is over.
         */
        data object FinishedEvent : SwapEvent()

        data class FailureEvent(val failure: SwapException) : SwapEvent()
    }

    sealed class SwapException(cause: Throwable? = null) : Exception(cause) {
        /**
         * The local file of a link does not exist.
         */
        object FileNotFound : SwapException()

        class DatabaseException(cause: SwapException) : SwapException(cause)
    }

    private suspend fun raise(event: SwapEvent) {
        _events.emit(event)
    }

    suspend fun selectLinks(version: PublicationVersion) {
        withContext(Dispatchers.IO) {
            // A request for the version the publication already has is rejected without selecting
            // links.
            if (version == PublicationVersion.MANIFEST && entity.mediaType.isRwpm ||
                version == PublicationVersion.PACKAGE && entity.mediaType.isPackagedPublication
            ) {
                swapperRaiseRejected()
                return@withContext
            }

            fun filterLinks(filter: (MediaType) -> Boolean): List<Link> {
                val links = entity.extras.links.filter {
                    // Links without a media type are never selected.
                    it.rels.contains("alternate") && it.mediaType?.let(filter) == true
                }

                // Favor links to the local network first.
                val prioritized = links.sortedWith { a, b ->
                    if (URLUtil.isNetworkUrl(a.href)) 1 else 0
                }
                return prioritized
            }

            val links = when (version) {
                PublicationVersion.MANIFEST -> filterLinks { it.isRwpm }

                PublicationVersion.PACKAGE -> filterLinks {
                    // An LCP license document also counts as the packaged version.
                    it.isPackagedPublication || it.matches(MediaType.LCP_LICENSE_DOCUMENT)
                }
            }

            // The event is raised even when no link matches, with an empty list.
            raise(SwapEvent.SelectedLinksEvent(links))
        }
    }

    private suspend fun swapperRaiseRejected() {
        raise(SwapEvent.RejectedEvent)
    }

    suspend fun retrieveLocal(link: Link): Pair<File, MediaType?> {
        return withContext(Dispatchers.IO) {
            // The href is used directly as a local file path.
            val file = File(link.href)
            if (!file.exists()) {
                throw SwapException.FileNotFound
            }
            // The link type serves as a hint, and the resulting media type may be null.
            val mediaType = MediaType.ofFile(file, mediaType = link.type)
            file to mediaType
        }
    }

    suspend fun retrieveRemote(
        link: Link,
        destination: String,
        onProgress: (Double) -> Unit = {},
    ): File? {
        return withContext(Dispatchers.IO) {
            try {
                val file = File(destination)
                DefaultHttpClient()
                    .download(HttpRequest(link.href), file, onProgress = onProgress)
                    .getOrThrow()
                file
            } catch (error: HttpException) {
                // The message is shown on the main thread. The download then yields null; other
                // exception types still propagate.
                withContext(Dispatchers.Main) {
                    MessageUtils.showMessage(context, error.getUserMessage(context))
                }
                null
            }
        }
    }

    suspend fun importFile(
        file: File,
        mediaType: MediaType,
    ) {
        withContext(Dispatchers.IO) {
            val mediaType = mediaType.canonicalMediaType()

            val fileStorage = FileStorage(context)
            // A file already in publication storage is not imported a second time.
            if (!fileStorage.isPublicationFile(file)) {
                try {
                    val file = LibraryIOUtilities.importBookToLibrary(
                        file = file,
                        mediaType = mediaType,
                        context = context,
                        isDrm = false,
                    )
                    val event = SwapEvent.ImportedFileEvent(file)
                    raise(event)
                } catch (e: SwapException) {
                    // Only a SwapException is wrapped as DatabaseException and raised as a failure
                    // event; other exceptions reach the caller.
                    val error = SwapEvent.FailureEvent(SwapException.DatabaseException(e))
                    raise(error)
                }

            } else {
                // The file is already a publication file, it is used as is.
                val event = SwapEvent.ImportedFileEvent(file)
                raise(event)
            }
        }
    }

    suspend fun finish(fileToDiscard: File?, exception: SwapException?) {
        withContext(Dispatchers.IO) {
            if (fileToDiscard != null) {
                // Delete the discarded file, unless it is the publication's own file.
                if (FileStorage(context).isTemporaryFile(fileToDiscard) &&
                    fileToDiscard.canonicalPath != entity.href
                ) {
                    try {
                        fileToDiscard.delete()
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
            }

            // FinishedEvent is raised before the exception is rethrown, so collectors always see
            // the end of a swap, even a failed one.
            raise(SwapEvent.FinishedEvent)

            if (exception != null) {
                throw exception
            }
        }
    }
}
