package com.lanredor.android.utils

import android.content.Context
import android.webkit.URLUtil
import androidx.room.withTransaction
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.PublicationVersion
import com.lanredor.android.utils.extensions.anyMatch
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.extensions.readium.fetch
import com.lanredor.android.utils.extensions.readium.isPackagedPublication
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.publication.services.locate
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

class PublicationVersionSwapper(val context: Context, val entity: MPublication) {

    private var state: SwapState = SwapState.IdleState
    private var onProgress: (Double) -> Unit = {}

    private sealed class SwapState {
        /**
         * Default for every state: Failure and UnspecifiedEvent end the swap from anywhere. Any
         * other event is logged and ignored by returning null.
         */
        open fun transition(event: SwapEvent): SwapState? = when (event) {
            is SwapEvent.Failure -> Finishing(event.exception, null)
            SwapEvent.UnspecifiedEvent -> Finishing(null, null)
            else -> {
                Timber.e("Unexpected event $event for state $this")
                null
            }
        }

        object IdleState : SwapState() {

            override fun transition(event: SwapEvent): SwapState? = when (event) {
                is SwapEvent.Start -> SelectingLinks(event.version)
                else -> super.transition(event)
            }
        }

        data class SelectingLinks(val version: PublicationVersion) : SwapState() {

            override fun transition(event: SwapEvent): SwapState? = when (event) {
                is SwapEvent.SelectedLinks -> RetrievingFile(version, event.links)
                SwapEvent.RejectedEvent -> Finishing(null, null)
                else -> super.transition(event)
            }
        }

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

        data class Finishing(
            val exception: SwapException? = null,
            val fileToDiscard: File? = null
        ) : SwapState() {

            override fun transition(event: SwapEvent): SwapState? = when (event) {
                // Only FinishedEvent returns to IdleState, and swap() refuses to start again until
                // then.
                SwapEvent.FinishedEvent -> IdleState
                else -> super.transition(event)
            }
        }
    }

    private sealed class SwapEvent {
        data class Start(val version: PublicationVersion) : SwapEvent()
        data class SelectedLinks(val links: List<Link>) : SwapEvent()
        data class RetrievedFile(val file: File, val mediaType: MediaType) : SwapEvent()
        data class ParsedPublication(val publication: Publication) : SwapEvent()
        data class ImportedFile(val file: File) : SwapEvent()
        data class UpdatedDatabase(val fileToDiscard: File?) : SwapEvent()
        data class Failure(val exception: SwapException) : SwapEvent()
        object RejectedEvent : SwapEvent()
        object UnspecifiedEvent : SwapEvent()
        object FinishedEvent : SwapEvent()
    }

    sealed class SwapException(cause: Throwable? = null) : Exception(cause) {
        class StorageException(cause: Throwable? = null) : SwapException(cause)

        class DatabaseException(cause: Throwable? = null) : SwapException(cause)
        class NetworkException(cause: Throwable? = null) : SwapException(cause)

        object UnreadableFileException : SwapException()
        object UnsupportedFormatException : SwapException()
        object MissingMediaTypeException : SwapException()
        object InvalidStateException : SwapException()
    }

    private suspend fun beginSwap(version: PublicationVersion) = withContext(Dispatchers.IO) {
        selectLinksContinuation(version, this@PublicationVersionSwapper)
    }

    private suspend fun parseFile(file: File) {
        val publication = ReadiumService.getInstance(context)
            .openAsset(FileAsset(file), true)
            .getOrNull()
        // Any failure to open the file is reported as UnreadableFileException, and the underlying
        // cause is not kept.
        if (publication != null)
            raise(SwapEvent.ParsedPublication(publication))
        else
            raise(SwapEvent.Failure(SwapException.UnreadableFileException))
    }

    private suspend fun importFile(file: File, mediaType: MediaType) =
        withContext(Dispatchers.IO) {
            importFileContinuation(mediaType, this@PublicationVersionSwapper, file)
        }

    private suspend fun updateDatabase(
        publication: Publication,
        file: File,
        type: MediaType
    ) {
        var fileToDiscard: File? = null
        try {
            // Taken before updatePublicationRecord replaces entity.href. Read afterwards, it would
            // point at the new file. Stays null for non-packaged media types.
            fileToDiscard = if (entity.mediaType.isPackagedPublication())
                File(entity.href)
            else null
            val database = CantookDatabase.getInstance(context)
            // The publication row and the bookmark locators are written in one transaction, so
            // either both change or neither does.
            database.withTransaction {
                updatePublicationRecord(database, publication, file, type)
                updateBookmarkEntities(database, publication, type)
            }
            raise(SwapEvent.UpdatedDatabase(fileToDiscard))
        } catch (e: SwapException) {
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
        if (entity.mediaType.isRwpm()) {
            addLinkIfAbsent(
                Link(
                    href = entity.href,
                    type = entity.type,
                    templated = false,
                    rels = setOf("alternate")
                )
            )
        }
        // Keep the self link of a new manifest version.
        val self = publication.linkWithRel("self")
        if (type.isRwpm() && self != null) {
            addLinkIfAbsent(self)
        }
        // Keep the alternate links of the new publication.
        publication.links.filter {
            it.rels.contains("alternate")
        }.forEach { addLinkIfAbsent(it) }

        entity.href = file.canonicalPath
        entity.type = type.toString()
        database.publicationDao().update(entity)
    }

    private fun addLinkIfAbsent(link: Link) {
        // Links are matched by href alone, so a link whose href is already stored is never added
        // again, even with other rels or type.
        if (!entity.extras.links.anyMatch { it.href == link.href }) {
            entity.extras.links.add(link)
        }
    }

    private suspend fun reportFailure(exception: SwapException?, fileToDiscard: File?) {
        withContext(Dispatchers.IO) {
            finishContinuation(fileToDiscard, this@PublicationVersionSwapper, exception)
        }
    }

    private suspend fun handleState(current: SwapState) = when (current) {
        is SwapState.IdleState -> {
        }
        is SwapState.SelectingLinks -> beginSwap(current.version)
        is SwapState.RetrievingFile -> retrieveFile(current.links)
        is SwapState.ParsingFile -> parseFile(current.file)
        is SwapState.ImportingFile -> importFile(current.file, current.type)
        is SwapState.UpdatingDatabase ->
            updateDatabase(current.publication, current.file, current.type)
        is SwapState.Finishing -> reportFailure(current.exception, current.fileToDiscard)
    }

    private suspend fun raise(event: SwapEvent) {
        // Once the coroutine is cancelled, every event becomes UnspecifiedEvent, which ends the
        // swap as Finishing with no exception and no file to discard.
        val current = when (currentCoroutineContext().isActive) {
            true -> event
            false -> SwapEvent.UnspecifiedEvent
        }
        Timber.d("-> on $current")
        // Runs each step inside the previous step's call, so the whole swap unwinds back to swap()
        // only after Finishing is handled. A null transition leaves the state unchanged and stops
        // the chain.
        val next = state.transition(current) ?: return
        Timber.d("* $next")
        state = next
        handleState(next)
    }

    private suspend fun retrieveFile(links: List<Link>) {
        // Links are tried in order and the first one that yields a file with a media type wins. A
        // SwapException from one link is logged and the next link is tried. An empty list goes
        // straight to the failure below.
        for (link in links) {
            // Throws CancellationException between attempts instead of starting another retrieval.
            currentCoroutineContext().ensureActive()
            try {
                val (file, mediaType) =
                    if (URLUtil.isNetworkUrl(link.href)) retrieveRemote(link)
                    else retrieveLocalFile(link)
                raise(
                    SwapEvent.RetrievedFile(
                        file,
                        mediaType ?: throw SwapException.MissingMediaTypeException
                    )
                )
                // Stops after the first retrieved file, even though the later steps ran inside
                // raise.
                return
            } catch (e: SwapException) {
                Timber.w(e)
            }
        }
        // Reached only when no link produced a usable file.
        raise(SwapEvent.Failure(SwapException.MissingMediaTypeException))
    }

    private suspend fun retrieveRemote(link: Link): Pair<File, MediaType?> {
        val httpClient = HttpClient.createHttpClient(context, true)
        val request = HttpRequest(link.href)
        val file = httpClient.fetch(context, request, onProgress = onProgress)
            .onFailure { exception ->
                withContext(Dispatchers.Main) {
                    retrieveRemoteErrorContinuation(this@PublicationVersionSwapper, exception)
                }
            }
            .getOrThrow()
        return Pair(file.file, file.response.mediaType)
    }

    private suspend fun retrieveLocalFile(link: Link) =
        withContext(Dispatchers.IO) {
            retrieveLocalContinuation(link)
        }

    suspend fun swap(version: PublicationVersion, onProgress: (Double) -> Unit = {}) {
        // Throws InvalidStateException if a swap is already running or has not yet returned to
        // IdleState.
        if (state != SwapState.IdleState) throw SwapException.InvalidStateException
        // Kept for retrieveRemote, which reports download progress through it.
        this.onProgress = onProgress
        raise(SwapEvent.Start(version))
    }

    private suspend fun updateBookmarkEntities(
        db: CantookDatabase,
        publication: Publication,
        type: MediaType
    ) {
        val dao = db.bookmarkDao()
        // Bookmarks are relocated only for audiobooks. A bookmark whose locator cannot be located
        // in the new publication keeps its old locator.
        if (type.matchesAny(MediaType.READIUM_AUDIOBOOK, MediaType.READIUM_AUDIOBOOK_MANIFEST)) {
            dao.getBookmarksByPublicationId(entity.id)
                .forEach { bm ->
                    publication.locate(bm.locator)?.let {
                        bm.locator = it
                        dao.updateBookmark(bm)
                    }
                }
        }
    }
}
