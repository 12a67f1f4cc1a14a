/*
 * Opens a stored publication record in the reader screen that matches its media type, after
 * checking expiry and content protection. openBook opens the record through ReadiumService in a
 * main-thread coroutine. checkRestrictionsAndOpen then either shows a protection dialog or toast,
 * or registers the publication with the local Streamer server. launchReader reads the saved
 * bookmark and starts the EPUB, audiobook or PDF activity. One instance built from the application
 * context is kept in the companion, and startServer and stopServer keep the shared serverRunning
 * flag in step with the server.
 */
package com.lanredor.android.utils

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.audiobook.AudioBookPlayActivity
import com.lanredor.android.ui.pdf.PdfActivity
import com.lanredor.android.ui.reading.BaseReadingActivity
import com.lanredor.android.ui.reading.EpubActivity
import com.lanredor.android.widgets.ProtectedBookBottomSheetDialogFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import extensions.setCustomKey
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.readium.r2.shared.extensions.putPublication
import org.readium.r2.shared.publication.ContentProtection
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.publication.services.protectionError
import org.readium.r2.shared.publication.services.isRestricted
import org.readium.r2.shared.util.mediatype.MediaType
import org.readium.r2.streamer.server.Server
import java.io.File
import java.io.IOException
import java.net.ServerSocket

/**
 * Implements CoroutineScope by handing out MainScope's context, so every launch here runs on the
 * main dispatcher.
 */
class BookOpenUtilities(private val context: Context) : CoroutineScope {

    private val scope = MainScope()
    /**
     * The only write to this file in this class is the per-identifier port entry made by
     * addPublicationToServer.
     */
    private val preferences = context.getSharedPreferences("org.readium.r2.settings", Context.MODE_PRIVATE)

    /**
     * Assigned in the init block, which can only work because serverPort is initialised first.
     */
    protected val server: Server

    // Picks a free port by briefly binding a socket to port 0
    private val serverPort: Int = ServerSocket(0).run {
        localPort
        close()
        // After close, ServerSocket still reports the port it was bound to, so this returns the
        // port the OS picked rather than -1.
        localPort
    }

    /**
     * Property initialisers and init blocks run in textual order, so serverPort already holds the
     * picked port here; moving this block above serverPort would pass 0 to Server.
     */
    init {
        server = Server(serverPort, context)
    }

    companion object InstanceHolder {

        /**
         * Shared by every caller of getInstance, so all callers use one Server and one port.
         */
        private var instance: BookOpenUtilities? = null

        /**
         * Changed only by startServer and stopServer, so it reports what this class last did, not
         * a live check of the server.
         */
        private var serverRunning = false

        /**
         * Only the first call's context is used; later calls return the existing instance and
         * ignore their argument.
         */
        fun getInstance(context: Context): BookOpenUtilities {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        // The application context is kept instead of the caller's, so an Activity
                        // passed in is not held for the life of the singleton.
                        val appContext = context.applicationContext
                        instance = BookOpenUtilities(appContext)
                    }
                }
            }

            // Both null checks happen before this line and the inner one assigns, so instance is
            // non-null here.
            return instance!!
        }

        fun isServerRunning() = serverRunning
    }

    fun createProgressDialog(
        context: Context,
        message: String
    ): ProgressDialog {
        // Each call creates a new dialog, which is returned to the caller and not kept here.
        val dialog = ProgressDialog(context)
        dialog.setMessage(message)
        return dialog
    }

    /**
     * Stops the Streamer server.
     */
    fun stopServer() {
        // Guarded by isAlive, so calling stopServer twice or before any start does nothing.
        if (server.isAlive) {
            server.stop()
            serverRunning = false
        }
    }

    /**
     * Starts the streamer if it is not already running.
     */
    fun startServer(context: Context) {
        // If start throws IOException, serverRunning stays false and the caller gets no other
        // signal of the failure.
        if (!server.isAlive) {
            try {
                server.start()
                serverRunning = true
            } catch (e: IOException) {
                // do nothing
            }
        }
    }

    /**
     * A null record returns silently, while an expired one shows a toast; neither reaches
     * ReadiumService.
     */
    fun openBook(activity: FragmentActivity, mPublication: MPublication?, locator:Locator? = null) {
        if (mPublication == null) return
        if (TimeFormatter.isExpired(mPublication.expires)) {
            ToastHelper.showLongMessage(context, context.getString(R.string.book_has_expired))
            return
        }
        // The open, the logging and the hand-off to checkRestrictionsAndOpen all happen inside
        // this main-scope coroutine, so openBook itself returns right away.
        launch {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log("BookOpenUtilities.openBook(id: ${mPublication.id}, title: ${mPublication.title}, source: ${mPublication.source})")
            val readiumService = ReadiumService.getInstance(context)
            val result = readiumService.open(mPublication, true)
            if (result.isSuccess) {
                val publication: Publication = result.getOrThrow()
                // manifestUrl is recorded as null when the opened publication has no "self" link.
                crashlytics.setCustomKey("openedBook") {
                    put("id", mPublication.id)
                    put("type", mPublication.type)
                    put("source", mPublication.source)
                    put("title", mPublication.title)
                    put("identifier", mPublication.identifier)
                    put("manifestUrl", publication.linkWithRel("self")?.href)
                }
                // The record's own asset and the optional locator are passed on, so a
                // caller-supplied position reaches launchReader.
                checkRestrictionsAndOpen(activity, mPublication, publication,mPublication.asset,locator)
            } else {
                // A failed Result always carries an exception, so the !! cannot fail here.
                result.exceptionOrNull()!!.also {
                    crashlytics.log("Failed to open book with exception: $it")
                    // The failure is shown to the user as a toast, and no reader is started.
                    ToastHelper.showLongMessage(context, it.getUserMessage(context))
                }
            }
        }
    }

    /**
     * Only the three audiobook types get "play"; any other type, including null, gets "read", e.g.
     * MediaType.EPUB gives the read label.
     */
    fun getActionLabel(sourceMediaType: MediaType?): String {
        return if (sourceMediaType == MediaType.READIUM_AUDIOBOOK || sourceMediaType == MediaType.READIUM_AUDIOBOOK_MANIFEST || sourceMediaType == MediaType.LCP_PROTECTED_AUDIOBOOK) {
            context.getString(R.string.play)
        } else {
            context.getString(R.string.read)
        }
    }

    fun getActionLabelForLink(link: Link?): String {
        // A null link or a link without a media type makes the safe-call chain null, so "== true"
        // is false and the read label is used.
        return if (link?.mediaType?.matchesAny(
                MediaType.READIUM_AUDIOBOOK,
                MediaType.READIUM_AUDIOBOOK_MANIFEST,
                MediaType.LCP_PROTECTED_AUDIOBOOK
            ) == true
        ) {
            context.getString(R.string.play)
        } else {
            context.getString(R.string.read)
        }
    }

    /**
     * Restricted publications stop at the return below, so neither the server nor a reader is ever
     * touched for them.
     */
    private fun checkRestrictionsAndOpen(
        activity: FragmentActivity,
        mPublication: MPublication,
        publication: Publication,
        asset: FileAsset,
        locator:Locator? = null,
    ) {

        if (publication.isRestricted) {
            when (val error = publication.protectionError) {
                is ContentProtection.Exception.SchemeNotSupported -> {
                    // Only an unsupported protection scheme gets the bottom sheet, which receives
                    // the record id and the error.
                    ProtectedBookBottomSheetDialogFragment.newInstance(
                        activity,
                        mPublication.id,
                        error
                    ).show(activity.supportFragmentManager)
                }
                else -> {
                    // Falls back to the generic forbidden message when no protection error is
                    // available.
                    ToastHelper.showLongMessage(
                        activity,
                        error?.getUserMessage(activity, true)
                            ?: activity.getString(R.string.r2_shared_publication_opening_exception_forbidden)
                    )
                }
            }
            return
        }
        // May be null, either when the publication has a "self" link or when the server returns no
        // URL.
        val baseUrl = addPublicationToServer(activity, publication, asset)

        launchReader(activity, mPublication, publication, baseUrl,locator)
    }

    /**
     * Add the requested publication to the books server.
     */
    private fun addPublicationToServer(
        context: Context,
        publication: Publication,
        asset: FileAsset,
        licenseEnd: DateTime? = null,
        sourceLink: Link? = null,
        publicationOPDS: Publication? = null
    ): String? {
        var url: String? = null
        // When the identifier is null, no port is saved, but the publication is still added below.
        val identifier = publication.metadata.identifier
        if (identifier != null) {

            // apply() writes asynchronously, so the entry may not be on disk by the time the
            // reader starts.
            preferences.edit().putString(
                identifier + "-publicationPort",
                serverPort.toString()
            )
                .apply()
        }

        val selfLink = publication.linkWithRel("self")
        // url is still null here, so publications with a "self" link are never added to the server
        // and get a null base URL.
        if (selfLink != null) return url

        // Resolved under the app's files directory; this method does not check that the file
        // exists.
        val userPropertiesFile = File(context.filesDir, "styles/UserProperties.json")

        // Ask the server to add the publication
        url = server.addPublication(
            publication,
            userPropertiesFile
        )?.toString()
        return url
    }

    /**
     * Start intent depending on the publication resource type.
     */
    private fun launchReader(
        context: Context,
        mPublication: MPublication,
        publication: Publication,
        baseUrl: String?,
        locator: Locator?=null
    ) {
        // Runs in a coroutine so the bookmark lookup happens before the intent is built.
        launch {

            val publicationDao = CantookDatabase.getInstance(context).publicationDao()
            val bookmark = publicationDao.getCurrentBookmark(mPublication.id)
            val bookmarkLocator = bookmark?.locator

            val intent =
                when (mPublication.mediaType) {
                    MediaType.EPUB -> {
                        Intent(context, EpubActivity::class.java).apply {
                            putPublication(publication)
                            putExtra(EpubActivity.baseUrlExtra(), baseUrl)
                            putExtra(EpubActivity.titleExtra(), mPublication.title)
                            putExtra(BaseReadingActivity.bookIdExtra, mPublication.id.toLong())
                            // A missing cover is sent as an empty string, so the extra is always
                            // present.
                            putExtra(EpubActivity.coverExtra(), mPublication.cover ?: "")
                            if(locator !== null){

                                putExtra(EpubActivity.locatorExtra(), locator)
                            }
                        }
                    }
                    MediaType.READIUM_AUDIOBOOK, MediaType.READIUM_AUDIOBOOK_MANIFEST, MediaType.LCP_PROTECTED_AUDIOBOOK -> {
                        AudioBookPlayActivity.newIntent(context, mPublication, publication, bookmarkLocator)
                    }
                    MediaType.PDF, MediaType.LCP_PROTECTED_PDF -> {
                        // A PDF with a null base URL yields no intent, e.g. one with a "self" link
                        // ends at the invalid-publication toast below.
                        baseUrl?.let {
                            PdfActivity.createIntent(
                                context,
                                mPublication,
                                publication,
                                it,
                                bookmarkLocator
                            )
                        }
                    }
                    else -> {
                        // Any media type not listed above also ends at the invalid-publication
                        // toast.
                        null
                    }
                }
            if (intent != null) {
                // context here is the activity passed down from openBook, not the stored
                // application context.
                context.startActivity(intent)
            } else {
                ToastHelper.showLongMessage(context, context.getString(R.string.invalid_publication))
            }
        }
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
