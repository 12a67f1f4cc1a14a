/*
 * Imports lists of books into the library one at a time and reports the outcome through EventBus.
 * An ImportBookEvent reaches onImportBookEvent, which hands the list to importNext. That event is
 * posted by other code, or by importBookFromAssets after it copies or downloads the branding's
 * embedded publications to temporary files. importNext routes each book to importOpdsBook or
 * importFileBook, which check the media type, ask the user about duplicate identifiers and pass
 * the book to the presenter, whose callback advances the chain. An LCP licence event is first
 * turned into an acquired file and then enters the same chain; register must run before any of
 * these events are posted, and release undoes it.
 */
package com.lanredor.android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.URLUtil
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.lanredor.android.R
import com.lanredor.android.app.DeApplication
import com.lanredor.android.bean.ImportBook
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.bean.config.Publication
import com.lanredor.android.bean.event.ImportBookEvent
import com.lanredor.android.bean.event.ImportBookFinishedEvent
import com.lanredor.android.bean.event.LCPBookImportEvent
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.presenter.impl.BookPresenterImpl
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.extensions.readium.downloadToFile
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.readium.r2.shared.UserException
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.mediatype.MediaType
import contract.BookContract
import callback.DisposableOwner
import callback.DownloadProgressOwner
import timber.log.Timber

/**
 * 管理书籍导入相关业务
 */
class BookImportUtilities : BookContract.View, DisposableOwner, DownloadProgressOwner, CoroutineScope by MainScope(){

    /**
     * Holds the Rx subscriptions the presenter hands over through addDisposable; release clears
     * them.
     */
    val disposables = CompositeDisposable()

    /**
     * Gets this object as its view in register and drops it in release; every accepted book ends
     * in one of its two import calls.
     */
    var presenter = BookPresenterImpl()

    companion object {

        private var instance: BookImportUtilities? = null
        // Replaced on every getInstance call, so toasts, strings, preferences and database lookups
        // use the latest caller's context.
        private lateinit var mContext: Context

        // Both import paths turn away any media type outside this list before touching the
        // database; an LCP acquisition of undetected type falls back to BINARY and is refused
        // here.
        val supportedMediaTypes = listOf(
            MediaType.EPUB,
            MediaType.PDF,
            MediaType.READIUM_AUDIOBOOK,
            MediaType.READIUM_AUDIOBOOK_MANIFEST,
            MediaType.READIUM_WEBPUB,
            MediaType.READIUM_WEBPUB_MANIFEST,
            MediaType.LCP_PROTECTED_AUDIOBOOK,
            MediaType.LCP_PROTECTED_PDF,
            MediaType.ZAB
        )

        // Checks, locks, then checks again so that callers racing on the first call share one
        // instance.
        fun getInstance(context: Context): BookImportUtilities {
            mContext = context
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = BookImportUtilities()
                    }
                }
            }
            return instance!!
        }

    }

    /**
     * 使用递归，导入一组书籍
     */
    private fun importNext(books: List<ImportBook>, successCount: Int = 0) {
        // Each step handles the head of the list and recurses on the rest, so the next book starts
        // only after the previous callback fires.
        val currentBook = books.firstOrNull()
        // An empty list ends the chain: the finished event is posted with true whatever the count,
        // and the toast needs one success. For results true, false, true, successCount reaches 2
        // and the toast shows.
        if (currentBook == null) {
            EventBus.getDefault().post(ImportBookFinishedEvent(true))
            if (successCount > 0) {
                ToastHelper.showLongMessage(mContext, mContext.getString(R.string.publication_added))
            }
            return
        }

        // Passed as the callback to both import paths; it must be called once per book, because
        // the chain only advances from here.
        fun next(isSuccess: Boolean) {
            // Runs whether or not the import succeeded, removing the temporary copies of embedded
            // publications and files acquired from LCP licences.
            if (currentBook.deleteSourceFile) {
                File(currentBook.href).delete()
            }
            importNext(books.drop(1), successCount + (if (isSuccess) 1 else 0))
        }

        when (currentBook.type) {
            ImportBook.Type.OPDS -> importOpdsBook(currentBook, ::next)
            ImportBook.Type.FILE -> importFileBook(currentBook, ::next)
        }

    }

    /**
     * Returns null when the download fails or the file's media type cannot be found, and
     * importBookFromAssets then leaves the publication out.
     */
    private suspend fun createImportBookFromPreloadedPublicationJson(publicationBean: Publication): ImportBook? {
        var path = publicationBean.href
        if (!URLUtil.isNetworkUrl(path)) { // 非网络链接
            // Copying an asset is disk work, so it runs on the IO dispatcher; an href such as
            // "a.epub" becomes an asset URL under publications and gives the extension "epub".
            withContext(Dispatchers.IO) {
                path = "file:///android_asset/publications/$path"
                val fileExt = File(path).extension
                val tempFile = FileStorage(mContext).createTempFile(fileExt)
                DebugLog.logMessage("file path=====${tempFile.absoluteFile}")
                if (!tempFile.exists()) {
                    if (!tempFile.createNewFile()) {
                        return@withContext
                    }
                }
                if (tempFile.isFile && tempFile.canWrite()) {
                    try {
                        IOUtilities.copyAsset(mContext, path, tempFile)
                        // Only after a successful copy does path point at the temporary file.
                        path = tempFile.absolutePath
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else { // 网络链接
            // A link ending in "book.epub" gives "epub"; with no dot, substringAfterLast returns
            // the whole string.
            val fileExt = path.substringAfterLast(".")
            val fileOut = FileStorage(mContext).createTempFile(fileExt)

            val client = HttpClient.createHttpClient(mContext)
            val request = HttpRequest(path)
            val tryResponse = client
                .downloadToFile(mContext, request, fileOut)
            // Reduces the download result to the written file's absolute path.
            val result = tryResponse.fold({
                val responseFileUrl = it.file.absolutePath
                Try.success(responseFileUrl)
            }, {
                Try.failure(it)
            })
            if (result.isFailure) {
                val error = result.exceptionOrNull()!!
                // The toast is shown on the main thread, the partly written file is removed, and
                // null is returned.
                withContext(Dispatchers.Main) {
                    ToastHelper.showLongMessage(mContext, error.getUserMessage(mContext))
                }
                fileOut.delete()
            }
            path = result.getOrNull() ?: return null
        }

        // The type comes from the file on disk, not from the href.
        val mediaType = MediaType.ofFile(path)
        mediaType ?: return null

        // deleteSourceFile lets next in importNext remove the temporary copy once the import ends.
        return ImportBook(
            type = ImportBook.Type.FILE,
            href = path,
            mediaType = mediaType,
            deleteSourceFile = true,
            sample = publicationBean.sample
        )
    }

    /**
     * Runs on the main scope, so toasts and the dialog are shown directly from the coroutine.
     */
    private fun importFileBook(book: ImportBook, callback: (Boolean) -> Unit) {
        launch {
            // Checks if the media type is supported
            if (book.mediaType !in supportedMediaTypes) {
                ToastHelper.showLongMessage(mContext, mContext.getString(R.string.invalid_publication))
                callback(false)
                return@launch
            }

            // Tries to fetch the publication metadata.
            val publication =
                book.publication
                    ?: ReadiumService.getInstance(mContext)
                        .open(book.asset, allowUserInteraction = false)
                        .getOrElse {
                            // Opening failures are logged, reported and counted as a failed book,
                            // so the chain goes on.
                            Timber.e(it)
                            ToastHelper.showLongMessage(mContext, mContext.getString(R.string.book_import_failed))
                            callback(false)
                            return@launch
                        }

            try {
                val newBook = book.copy(publication = publication)
                // Without a metadata identifier, the file path is what the duplicate check looks
                // up.
                val publicationIdentifier = publication.metadata.identifier ?: newBook.href

                // Checks if the publication is already in the database
                val publicationDao = CantookDatabase.getInstance(mContext).publicationDao()
                if (publicationDao.existsByIdentifier(publicationIdentifier)) {
                    // Without a current activity the dialog is built on the stored context.
                    val activity: Context = DeApplication.instance.currentActivity ?: mContext
                    // Asks the user for confirmation to add the publication anyway
                    MaterialDialog(activity)
                        .message(text = mContext.getString(R.string.publication_already_exists))
                        .positiveButton(R.string.add_anyways) {
                            // Each button reaches the callback once, so importNext resumes after
                            // the user's choice.
                            presenter.importBookFromSdcard(mContext, newBook, callback)
                        }
                        .negativeButton(R.string.cancel) {
                            it.dismiss()
                            callback(false)
                        }
                        .show()
                } else {
                    presenter.importBookFromSdcard(mContext, newBook, callback)
                }
            } catch (e: Exception) {
                // Any failure in the lookup or dialog counts as a failed book.
                e.printStackTrace()
                callback(false)
            }
        }
    }

    /**
     * The publication is not opened here; only the identifier the book already carries is checked.
     */
    private fun importOpdsBook(book: ImportBook, callback: (Boolean) -> Unit) {
        launch {
            // Checks if the media type is supported
            if (book.mediaType !in supportedMediaTypes) {
                ToastHelper.showLongMessage(mContext, mContext.getString(R.string.invalid_publication))
                callback(false)
                return@launch
            }

            val publicationIdentifier = book.publication?.metadata?.identifier
            // With no identifier there is nothing to compare, so the book is imported without
            // asking.
            if (publicationIdentifier.isNullOrEmpty()) {
                presenter.importBookFromOpds(mContext, book, callback)
                return@launch
            }

            // Checks if the publication is already in the database
            val publicationDao = CantookDatabase.getInstance(mContext).publicationDao()
            if (publicationDao.existsByIdentifier(publicationIdentifier)) {
                // If there is no current activity, the dialog cannot be shown, so the book is
                // skipped and importNext moves on to the later books in the chain.
                val activity = DeApplication.instance.currentActivity ?: run {
                    callback(false)
                    return@launch
                }
                // Asks the user for confirmation to add the publication anyway
                MaterialDialog(activity)
                    .message(text = mContext.getString(R.string.publication_already_exists))
                    .positiveButton(R.string.add_anyways) {
                        presenter.importBookFromOpds(mContext, book, callback)
                    }
                    .negativeButton(R.string.cancel) {
                        it.dismiss()
                        callback(false)
                    }
                    .show()
            } else {
                presenter.importBookFromOpds(mContext, book, callback)
            }
        }
    }


    /**
     * Must run before ImportBookEvent or LCPBookImportEvent is posted, or neither handler is
     * reached; the isRegistered check allows repeated calls.
     */
    fun register() {
        presenter.attachView(this)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * clear disposes the held subscriptions but, unlike dispose, leaves the composite able to take
     * new ones after a later register.
     */
    fun release() {
        if (!disposables.isDisposed) {
            disposables.clear()
        }
        presenter.detachView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

    }

    /**
     * Called by the presenter for each subscription it starts, tying their lifetime to release.
     */
    override fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImportBookEvent(event: ImportBookEvent) {
        // An empty list starts no chain and so posts no finished event.
        if (event.books.isNotEmpty()) {
            importNext(event.books)
        }
    }

    /**
     * A catalogue's LCP licence: acquires the publication it gives (asking the passphrase as
     * needed) and imports it. A licence that is refused is told to the user, and nothing is added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLCPBookImportEvent(event: LCPBookImportEvent) {
        launch {
            try {
                // A null acquisition is turned into an exception so it takes the same failure
                // path.
                val acquisition = ReadiumService.getInstance(mContext)
                    .acquirePublicationFromLcpl(event.file.readBytes(), event.pass)
                    ?: throw IllegalStateException("No LCP licence in ${event.file}")
                val mediaType = MediaType.ofFile(acquisition.path) ?: MediaType.BINARY
                // The acquired file enters the chain as a single OPDS book carrying the catalogue
                // link, publication and licence end, and is deleted after its import.
                importNext(listOf(ImportBook(ImportBook.Type.OPDS, acquisition.path, mediaType, deleteSourceFile = true,
                    link = event.link, publication = event.publication, licenseEnd = acquisition.end)))
            } catch (e: Exception) {
                Timber.e(e)
                // A UserException supplies its own message, anything else the generic text, and
                // the finished event is posted with false.
                ToastHelper.showLongMessage(mContext, (e as? UserException)?.getUserMessage(mContext) ?: mContext.getString(R.string.book_import_failed))
                EventBus.getDefault().post(ImportBookFinishedEvent(false))
            } finally {
                // The licence file is removed whether acquisition succeeded or not.
                event.file.delete()
            }
        }
    }

    /**
     * Progress reports are ignored.
     */
    override fun onProgress(progress: Int) {}


    /**
     * 从assets目录导入书籍
     */
    @SuppressLint("CheckResult")
    fun importBookFromAssets(fragment: Fragment, ignoreLocalSettings: Boolean) {

        if (fragment.activity == null) return
        if (!fragment.isAdded) return

        // The stored flag makes the asset import run once; ignoreLocalSettings forces it
        // regardless.
        val shouldImportFromAssets = if (ignoreLocalSettings) {
            true
        } else {
            !(PreferenceStore.getInstance(mContext).getBoolean("import_book_from_assets_two", false))
        }

        launch {
            if (!shouldImportFromAssets) return@launch
            val config = BrandingConfig.get(mContext)

            val importBooks = mutableListOf<ImportBook>()

            // Publications are prepared one after another; those giving no ImportBook are skipped
            // through the labelled return.
            config.data.embedded.publications.forEach pubblock@{
                val importBook = createImportBookFromPreloadedPublicationJson(it) ?: return@pubblock
                importBooks.add(importBook)
            }

            // Posted from the main thread to a MAIN-mode subscriber, EventBus calls
            // onImportBookEvent directly, so the chain starts before authentications are stored.
            EventBus.getDefault().post(ImportBookEvent(importBooks))
            importAuthenticationsFromBranding()

            // Set even when some or all publications were skipped.
            PreferenceStore.getInstance(mContext).putBoolean("import_book_from_assets_two", true)
        }
    }

    /**
     * Stores the branding's embedded authentications as the app's, once: with the embedded
     * publications, or before onboarding's first sign-in step looks its own up. One already stored is kept.
     */
    suspend fun importAuthenticationsFromBranding() {
        val preferences = PreferenceStore.getInstance(mContext)
        if (preferences.getBoolean("import_authentications_from_branding", false)) return
        val authenticationDao = CantookDatabase.getInstance(mContext).authenticationDao()
        // Only identifiers not yet in the database are inserted, so an existing record is kept.
        BrandingConfig.get(mContext).data.embedded.authentications
            .filter { authenticationDao.getIdByIdentifier(it.identifier) == null }
            .forEach { authenticationDao.insert(Authentication(identifier = it.identifier, title = it.title, type = "")) }
        // Set after the inserts, so an exception partway leaves the flag unset for another run.
        preferences.putBoolean("import_authentications_from_branding", true)
    }

}
