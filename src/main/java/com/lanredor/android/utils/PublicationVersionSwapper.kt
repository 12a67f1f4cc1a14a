/*
 * Switches a stored publication between its manifest (RWPM) form and a packaged file form by
 * driving a small state machine. swap() raises a Start event, and raise() publishes each event,
 * asks the current SwapState for its successor and runs that state's step through handleState.
 * Selecting links, retrieving, parsing, importing, updating the database and finishing therefore
 * run as nested calls inside one swap() call. Each step reports its outcome by raising the next
 * event, and failures lead to Finishing. Finishing deletes a leftover temporary file, returns the
 * machine to IdleState and then rethrows any SwapException to the swap() caller.
 */
package com.lanredor.android.utils

import android.content.Context
import android.webkit.URLUtil
import androidx.room.withTransaction
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.PublicationVersion
import com.lanredor.android.utils.extensions.anyMatch
import com.lanredor.android.utils.extensions.readium.isPackagedPublication
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.publication.services.locate
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.http.download
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

/**
 * This class allows swapping between RWPM and packaged versions of publications: a state machine
 * (select the alternate links of the version, retrieve a file from one, parse it, import it, update
 * the database, finish) whose steps raise the events that move it on.
 */
class PublicationVersionSwapper(
    context: Context,
    private val entity: MPublication
) {
    /**
     * The application context is kept so the swapper holds no Activity; it is used for storage,
     * database, Readium and toast calls.
     */
    private val context = context.applicationContext

    /**
     * With no replay or buffer, emit suspends until every current collector has taken the event,
     * and an event raised while nobody collects is dropped.
     */
    private val _events = MutableSharedFlow<SwapEvent>()
    val events: SharedFlow<SwapEvent> = _events.asSharedFlow()

    /**
     * Changed only in raise; swap() refuses to start unless this is IdleState, and finish() brings
     * it back there before rethrowing.
     */
    private var state: SwapState = SwapState.IdleState
    /**
     * Set by swap() and read by the private retrieveRemote overload, so download progress reaches
     * the caller of the current swap.
     */
    private var onProgress: (Double) -> Unit = {}

    /**
     * Each state holds the data its step needs, and transition returns the next state for an
     * event, or null to leave the state unchanged.
     */
    private sealed class SwapState {
        /**
         * Shared fallback for every state: a Failure ends with its exception and no file to
         * delete, and UnspecifiedEvent ends quietly.
         */
        open fun transition(event: SwapEvent): SwapState? = when (event) {
            is SwapEvent.Failure -> Finishing(event.exception, null)
            SwapEvent.UnspecifiedEvent -> Finishing(null, null)
            else -> {
                // Any other event not expected by the current state is logged and ignored; raise
                // still emitted it to collectors.
                Timber.e("Unexpected event $event for state $this")
                null
            }
        }

        /**
         * Only Start begins a swap, carrying the requested version into SelectingLinks.
         */
        object IdleState : SwapState() {

            override fun transition(event: SwapEvent): SwapState? = when (event) {
                is SwapEvent.Start -> SelectingLinks(event.version)
                else -> super.transition(event)
            }
        }

        /**
         * RejectedEvent ends the swap without an exception because the publication is already in
         * the requested version.
         */
        data class SelectingLinks(val version: PublicationVersion) : SwapState() {

            override fun transition(event: SwapEvent): SwapState? = when (event) {
                is SwapEvent.SelectedLinks -> RetrievingFile(version, event.links)
                SwapEvent.RejectedEvent -> Finishing(null, null)
                else -> super.transition(event)
            }
        }

        /**
         * A Failure here falls back to the base rule, so Finishing gets no file to delete.
         */
        data class RetrievingFile(val version: PublicationVersion, val links: List<Link>) :
            SwapState() {

            override fun transition(event: SwapEvent): SwapState? = when (event) {
                is SwapEvent.RetrievedFile -> ParsingFile(
                    version,
                    event.file,
                    event.mediaType
                )
                else -> super.transition(event)
            }
        }

        /**
         * From here on a Failure carries the retrieved file to Finishing, so a temporary download
         * is deleted when a later step fails.
         */
        data class ParsingFile(
            val version: PublicationVersion,
            val file: File,
            val type: MediaType
        ) : SwapState() {

            override fun transition(event: SwapEvent): SwapState? = when (event) {
                is SwapEvent.ParsedPublication ->
                    ImportingFile(version, event.publication, file, type)
                is SwapEvent.Failure -> Finishing(event.exception, file)
                else -> super.transition(event)
            }
        }

        /**
         * On success the file from ImportedFile replaces the retrieved one, since the import may
         * return a different location.
         */
        data class ImportingFile(
            val version: PublicationVersion,
            val publication: Publication,
            val file: File,
            val type: MediaType
        ) : SwapState() {

            override fun transition(event: SwapEvent): SwapState? = when (event) {
                is SwapEvent.ImportedFile ->
                    UpdatingDatabase(version, publication, event.file, type)
                is SwapEvent.Failure -> Finishing(event.exception, file)
                else -> super.transition(event)
            }
        }

        /**
         * On success the file to delete is the one named by UpdatedDatabase, which is the
         * publication's previous packaged file or null.
         */
        data class UpdatingDatabase(
            val version: PublicationVersion,
            val publication: Publication,
            val file: File,
            val type: MediaType
        ) : SwapState() {

            override fun transition(event: SwapEvent): SwapState? = when (event) {
                is SwapEvent.UpdatedDatabase -> Finishing(null, event.fileToDiscard)
                is SwapEvent.Failure -> Finishing(event.exception, file)
                else -> super.transition(event)
            }
        }

        /**
         * Only FinishedEvent leaves this state; finish() raises it after any deletion and before
         * rethrowing the exception.
         */
        data class Finishing(
            val exception: SwapException? = null,
            val fileToDiscard: File? = null
        ) : SwapState() {

            override fun transition(event: SwapEvent): SwapState? = when (event) {
                SwapEvent.FinishedEvent -> IdleState
                else -> super.transition(event)
            }
        }
    }


    /**
     * Events are published on events before the state machine reacts to them, so collectors see
     * ignored events too.
     */
    sealed class SwapEvent {
        data class Start(val version: PublicationVersion) : SwapEvent()

        /**
         * The alternate links matching the requested version.
         */
        data class SelectedLinks(val links: List<Link>) : SwapEvent()
        /**
         * The media type here is never null; retrieveFile throws MissingMediaTypeException rather
         * than raising this without one.
         */
        data class RetrievedFile(val file: File, val mediaType: MediaType) : SwapEvent()
        data class ParsedPublication(val publication: Publication) : SwapEvent()

        /**
         * The given file was imported in the library.
         */
        data class ImportedFile(val file: File) : SwapEvent()
        /**
         * fileToDiscard is the publication file that was replaced, or null when the previous form
         * was a manifest.
         */
        data class UpdatedDatabase(val fileToDiscard: File?) : SwapEvent()
        /**
         * The exception reaches the swap() caller once Finishing has run.
         */
        data class Failure(val exception: SwapException) : SwapEvent()

        /**
         * The publication is already in the requested version.
         */
        object RejectedEvent : SwapEvent()
        /**
         * Substituted by raise for any event raised after the coroutine stopped being active;
         * every state ends quietly on it.
         */
        object UnspecifiedEvent : SwapEvent()

        /**
         * The swap is over.
         */
        object FinishedEvent : SwapEvent()
    }

    /**
     * Wraps an optional cause so the underlying error stays in the chain.
     */
    sealed class SwapException(cause: Throwable? = null) : Exception(cause) {
        /**
         * The local file of a link does not exist.
         */
        object FileNotFound : SwapException()

        /**
         * Raised when a SwapException escapes the database transaction in updateDatabase.
         */
        class StorageException(cause: Throwable? = null) : SwapException(cause)

        /**
         * Raised when importing a retrieved file into the library throws a SwapException.
         */
        class DatabaseException(cause: Throwable? = null) : SwapException(cause)
        /**
         * Thrown when a download returns no file, which happens after an HttpException.
         */
        class NetworkException(cause: Throwable? = null) : SwapException(cause)

        object UnreadableFileException : SwapException()
        object UnsupportedFormatException : SwapException()
        /**
         * Also reported as the final failure when no link at all yields a file, whatever the
         * causes were for each link.
         */
        object MissingMediaTypeException : SwapException()
        /**
         * Thrown by swap() when a swap is already in progress.
         */
        object InvalidStateException : SwapException()
    }

    /**
     * Emits, transitions, then runs the new state's step within this same call, so the rest of the
     * swap happens before raise returns.
     */
    private suspend fun raise(event: SwapEvent) {
        // A cancelled coroutine turns any event into UnspecifiedEvent, which every state maps to a
        // quiet Finishing.
        val current = when (currentCoroutineContext().isActive) {
            true -> event
            false -> SwapEvent.UnspecifiedEvent
        }
        _events.emit(current)
        Timber.d("-> on $current")
        // A null transition leaves the state and runs no step.
        val next = state.transition(current) ?: return
        Timber.d("* $next")
        state = next
        // Exceptions thrown by later steps travel back up through this call into the step that
        // raised the event.
        handleState(next)
    }

    suspend fun selectLinks(version: PublicationVersion) {
        withContext(Dispatchers.IO) {
            // && binds tighter than ||: asking for MANIFEST when the entity is already RWPM, or
            // PACKAGE when it is already packaged, is rejected.
            if (version == PublicationVersion.MANIFEST && entity.mediaType.isRwpm ||
                version == PublicationVersion.PACKAGE && entity.mediaType.isPackagedPublication
            ) {
                swapperRaiseRejected()
                return@withContext
            }

            // Keeps alternate links whose media type passes the filter and puts local links before
            // network ones.
            fun filterLinks(filter: (MediaType) -> Boolean): List<Link> {
                val links = entity.extras.links.filter {
                    // A link with no media type gives null from let and is dropped.
                    it.rels.contains("alternate") && it.mediaType?.let(filter) == true
                }

                // Favor local links over network links.
                return links.sortedWith { a, b ->
                    (if (URLUtil.isNetworkUrl(a.href)) 1 else 0) -
                        (if (URLUtil.isNetworkUrl(b.href)) 1 else 0)
                }
            }

            val links = when (version) {
                PublicationVersion.MANIFEST -> filterLinks { it.isRwpm }

                PublicationVersion.PACKAGE -> filterLinks {
                    // A LCP license document counts as a packaged version alongside packaged
                    // publications.
                    it.isPackagedPublication || it.matches(MediaType.LCP_LICENSE_DOCUMENT)
                }
            }

            // An empty list is still raised; retrieveFile then finds nothing and reports
            // MissingMediaTypeException.
            raise(SwapEvent.SelectedLinks(links))
        }
    }

    private suspend fun swapperRaiseRejected() {
        raise(SwapEvent.RejectedEvent)
    }

    suspend fun retrieveLocal(link: Link): Pair<File, MediaType?> {
        return withContext(Dispatchers.IO) {
            // The href of a local link is used directly as a file path.
            val file = File(link.href)
            if (!file.exists()) {
                throw SwapException.FileNotFound
            }
            // The link's declared type is a hint; the result may be null when the type cannot be
            // determined.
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
            // Only HttpException is handled here; other errors from the download propagate to the
            // caller.
            try {
                val file = File(destination)
                DefaultHttpClient()
                    .download(HttpRequest(link.href), file, onProgress = onProgress)
                    .getOrThrow()
                file
            } catch (error: HttpException) {
                // A partly written download is removed before null is returned.
                File(destination).delete()
                // Toasts must be shown on the main thread.
                withContext(Dispatchers.Main) {
                    ToastHelper.showLongMessage(context, error.getUserMessage(context))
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
            // The canonical media type is what the import uses to place the file.
            val mediaType = mediaType.canonicalMediaType()

            val fileStorage = FileStorage(context)
            // A file not already in publication storage is copied into the library first.
            if (!fileStorage.isPublicationFile(file)) {
                try {
                    val file = LibraryIOUtilities.importBookToLibrary(
                        file = file,
                        mediaType = mediaType,
                        context = context,
                    )
                    raise(SwapEvent.ImportedFile(file))
                } catch (e: SwapException) {
                    // Raised as a Failure from ImportingFile, so Finishing deletes the retrieved
                    // file when it is temporary.
                    raise(SwapEvent.Failure(SwapException.DatabaseException(e)))
                }

            } else {
                // The file is already a publication file, it is used as is.
                raise(SwapEvent.ImportedFile(file))
            }
        }
    }

    suspend fun finish(fileToDiscard: File?, exception: SwapException?) {
        withContext(Dispatchers.IO) {
            // The file is deleted only when it is a temporary file and is not the file the
            // publication now points to.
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

            // Raising FinishedEvent first resets the state to IdleState, so a new swap may start
            // even when the exception below is thrown.
            raise(SwapEvent.FinishedEvent)

            if (exception != null) {
                // Rethrown up through the nested raise calls to the caller of swap().
                throw exception
            }
        }
    }

    private suspend fun beginSwap(version: PublicationVersion) = withContext(Dispatchers.IO) {
        selectLinks(version)
    }

    private suspend fun parseFile(file: File) {
        // A result that is not a success gives null here and becomes UnreadableFileException.
        val publication = ReadiumService.getInstance(context)
            .open(FileAsset(file), true)
            .getOrNull()
        if (publication != null)
            raise(SwapEvent.ParsedPublication(publication))
        else
            raise(SwapEvent.Failure(SwapException.UnreadableFileException))
    }

    private suspend fun updateDatabase(
        publication: Publication,
        file: File,
        type: MediaType
    ) {
        var fileToDiscard: File? = null
        try {
            // Read before the transaction, because updatePublicationRecord overwrites entity.href
            // with the new file's path.
            fileToDiscard = if (entity.mediaType.isPackagedPublication)
                File(entity.href)
            else null
            val database = CantookDatabase.getInstance(context)
            // The record and the bookmarks are updated in one transaction, so a failure in either
            // rolls back both.
            database.withTransaction {
                updatePublicationRecord(database, publication, file, type)
                updateBookmarkEntities(database, publication, type)
            }
            raise(SwapEvent.UpdatedDatabase(fileToDiscard))
        } catch (e: SwapException) {
            // The original SwapException is kept as the cause of the StorageException.
            raise(SwapEvent.Failure(SwapException.StorageException(e)))
        }
    }

    private suspend fun updatePublicationRecord(
        database: CantookDatabase,
        publication: Publication,
        file: File,
        type: MediaType
    ) {
        // Keep the current manifest location as an alternate link.
        if (entity.mediaType.isRwpm) {
            // Swapping back to the manifest later finds this link through selectLinks' alternate
            // filter.
            addLinkIfAbsent(
                Link(
                    href = entity.href,
                    type = entity.type,
                    rels = setOf("alternate")
                )
            )
        }
        // Keep the self link of a new manifest version.
        val self = publication.linkWithRel("self")
        // Only a manifest version keeps its self link; a packaged version's self link is not
        // added.
        if (type.isRwpm && self != null) {
            addLinkIfAbsent(self)
        }
        // Keep the alternate links of the new publication.
        publication.links.filter {
            // Links already present by href are skipped by addLinkIfAbsent.
            it.rels.contains("alternate")
        }.forEach { addLinkIfAbsent(it) }

        // The canonical path is what finish() compares against before deleting a file.
        entity.href = file.canonicalPath
        entity.type = type.toString()
        database.publicationDao().updatePublication(entity)
    }

    private fun addLinkIfAbsent(link: Link) {
        // Duplicates are detected by href alone, so a link with the same href but other rels or
        // type is not added.
        if (!entity.extras.links.anyMatch { it.href == link.href }) {
            entity.extras.links.add(link)
        }
    }

    private suspend fun finishSwap(exception: SwapException?, fileToDiscard: File?) {
        withContext(Dispatchers.IO) {
            finish(fileToDiscard, exception)
        }
    }

    /**
     * Runs the step for the state just entered; IdleState has no step, which ends the chain of
     * nested raise calls.
     */
    private suspend fun handleState(current: SwapState) = when (current) {
        is SwapState.IdleState -> {
        }
        is SwapState.SelectingLinks -> beginSwap(current.version)
        is SwapState.RetrievingFile -> retrieveFile(current.links)
        is SwapState.ParsingFile -> parseFile(current.file)
        is SwapState.ImportingFile -> importFile(current.file, current.type)
        is SwapState.UpdatingDatabase ->
            updateDatabase(current.publication, current.file, current.type)
        is SwapState.Finishing -> finishSwap(current.exception, current.fileToDiscard)
    }

    private suspend fun retrieveFile(links: List<Link>) {
        for (link in links) {
            // A cancellation stops the loop between links; its exception is not a SwapException,
            // so the catch below lets it pass.
            currentCoroutineContext().ensureActive()
            try {
                // Network URLs are downloaded to a temporary file, and any other href is read as a
                // local path.
                val (file, mediaType) =
                    if (URLUtil.isNetworkUrl(link.href)) retrieveRemote(link)
                    else retrieveLocalFile(link)
                raise(
                    SwapEvent.RetrievedFile(
                        file,
                        mediaType ?: throw SwapException.MissingMediaTypeException
                    )
                )
                // The first link that yields a file wins, and the rest are never tried.
                return
            } catch (e: SwapException) {
                // Exceptions from the later steps, run inside raise, belong to the caller.
                if (state !is SwapState.RetrievingFile) throw e
                Timber.w(e)
            }
        }
        // Reached only when every link failed or the list was empty.
        raise(SwapEvent.Failure(SwapException.MissingMediaTypeException))
    }

    private suspend fun retrieveRemote(link: Link): Pair<File, MediaType?> {
        // The temporary file's extension comes from the link's media type.
        val file = retrieveRemote(link, FileStorage(context).createTempFile(link.mediaType.fileExtension).path, onProgress)
            ?: throw SwapException.NetworkException()
        // The link's declared type is only a hint for detecting the downloaded file's media type.
        return Pair(file, MediaType.ofFile(file, mediaType = link.type))
    }

    private suspend fun retrieveLocalFile(link: Link) =
        withContext(Dispatchers.IO) {
            retrieveLocal(link)
        }

    /**
     * Suspends until the whole swap has finished, and throws the swap's SwapException, if any,
     * after the state is back to IdleState.
     */
    suspend fun swap(version: PublicationVersion, onProgress: (Double) -> Unit = {}) {
        if (state != SwapState.IdleState) throw SwapException.InvalidStateException
        this.onProgress = onProgress
        raise(SwapEvent.Start(version))
    }

    private suspend fun updateBookmarkEntities(
        db: CantookDatabase,
        publication: Publication,
        type: MediaType
    ) {
        val dao = db.bookmarkDao()
        // Only audiobook types have their bookmarks relocated; bookmarks of other types are left
        // unchanged.
        if (type.matchesAny(MediaType.READIUM_AUDIOBOOK, MediaType.READIUM_AUDIOBOOK_MANIFEST)) {
            dao.getBookmarksByPublicationId(entity.id.toLong())
                .forEach { bm ->
                    publication.locate(bm.locator)?.let {
                        bm.locator = it
                        dao.updateBookmark(bm)
                    }
                }
        }
    }
}
