/*
 * Tracks publication downloads started from OPDS links and turns the presenter's download
 * callbacks into EventBus posts. Each download gets a DownloadModel keyed by an increasing integer
 * id. download either hands a DownloadInfo to the presenter or, when the presenter already knows a
 * file for the href, calls onDownloadComplete directly. Completion posts an ImportBookEvent and
 * then progress 1.0; failure deletes the file and posts progress -1.0. getInstance must run before
 * any callback, because the callbacks read the companion's stored context; LCP licence files are
 * fetched separately and posted as LCPBookImportEvent.
 */
package com.lanredor.android.utils

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.lanredor.android.R
import com.lanredor.android.bean.DownloadInfo
import com.lanredor.android.bean.DownloadModel
import com.lanredor.android.bean.ImportBook
import com.lanredor.android.bean.event.ImportBookEvent
import com.lanredor.android.bean.event.LCPBookImportEvent
import com.lanredor.android.bean.event.PublicationDownloadStartEvent
import com.lanredor.android.presenter.impl.DownloadPresenterImpl
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.extensions.readium.downloadToFile
import contract.DownloadContract
import java.io.File
import callback.DisposableOwner
import callback.DownloadProgressOwner
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.runOnUiThread
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * Single shared instance obtained through getInstance. Download callbacks are routed back here
 * through the presenter listener, and progress is published on the EventBus.
 */
class FileDownloadUtilities : CoroutineScope by MainScope(), DownloadContract.DownloadListener, DisposableOwner,
    DownloadProgressOwner {
    val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Read and incremented inside the coroutine launched by download on the main scope, so ids
     * start at 0 and rise by one per call.
     */
    var nextDownloadId = 0
    /**
     * Entries are added in download and removed on completion, failure, pause or cancel; a
     * callback whose id is no longer here is ignored.
     */
    val downloadModels: MutableMap<Int, DownloadModel> = LinkedHashMap()

    /**
     * These counters are only incremented here and never reset or read.
     */
    var failureCount = 0
    var completedCount = 0
    val parallelLimit = 5
    var startedCount = 0


    /**
     * Set once by attachPresenter; destroy dereferences it with !!, so it must have been attached.
     */
    var presenter: DownloadPresenterImpl? = null

    /**
     * Attaches presenter
     */
    fun attachPresenter() {
        presenter = DownloadPresenterImpl()
        // Registers this object as the presenter's view, which is how onStart, onProgress and the
        // other callbacks reach it.
        presenter!!.attachView(this)
    }

    companion object {
        private lateinit var mContext: Context

        private var instance: FileDownloadUtilities? = null

        fun getInstance(context: Context): FileDownloadUtilities {
            // Replaced on every call, so callbacks use the context of the most recent caller, not
            // the first.
            mContext = context
            if (instance == null) {
                synchronized(this) {
                    // The second null check inside the lock stops two threads that both saw null
                    // from creating two instances.
                    if (instance == null) {
                        instance = FileDownloadUtilities().apply { attachPresenter() }
                    }
                }
            }
            return instance!!
        }
    }

    fun destroy() {

        if (compositeDisposable?.isDisposed == false) {
            compositeDisposable.dispose()
        }
        presenter!!.detachView()
    }

    override fun onQueued(position: Int) {

    }

    override fun onStart(downloadInfo: DownloadInfo) {
        // No start event is posted when the id is unknown or the model has no publication.
        val downloadModel = downloadModels[downloadInfo.id] ?: return
        EventBus.getDefault().post(PublicationDownloadStartEvent(downloadModel.publication ?: return))
    }

    override fun onProgress(downloadInfo: DownloadInfo, progress: Double) {
        val downloadModel = downloadModels[downloadInfo.id] ?: return

        // The whole model is posted, so subscribers read progress from the same object that is
        // stored in the map.
        downloadModel.progress = progress
        EventBus.getDefault().post(downloadModel)

    }

    override fun onDownloadComplete(downloadInfo: DownloadInfo) {
        // Counted before the lookup, so completions for unknown ids are still counted.
        completedCount++
        notifyChanged()
        val downloadModel = downloadModels[downloadInfo.id] ?: return
        val pubLink =
            downloadModel.publication?.let { OPDSUtilities.getInstance(mContext).findSelfLink(it.links) }
        // runBlocking blocks the calling thread while the file's media type is sniffed, using the
        // link's declared media type as a hint.
        val type = runBlocking {
            MediaType.ofFile(downloadInfo.filePath, downloadModel.link?.mediaType?.toString())
        }

        // If no media type is recognised, no import is posted, but the model still reports 1.0
        // below.
        if (type != null) {
            EventBus.getDefault().post(
                ImportBookEvent(
                    ImportBook(
                        if(type==MediaType.READIUM_AUDIOBOOK_MANIFEST) ImportBook.Type.FILE else ImportBook.Type.OPDS,
                        downloadInfo.filePath,
                        type,
                        deleteSourceFile = true,
                        link = pubLink ?: downloadModel.link, sample = downloadModel.link?.let {
                            // Without a link the sample flag falls back to false.
                            OPDSUtilities.getInstance(mContext).isSampleLink(it)
                        } ?: false,
                        publication = downloadModel.publication
                    )
                )
            )
        }
        // 1.0 marks success and onFailed uses -1.0, so subscribers can tell finished from failed
        // by progress alone.
        downloadModel.progress = 1.0
        EventBus.getDefault().post(downloadModel)
        // Removed only after the final post, so findDownloadModel stops finding it once
        // subscribers have seen the end state.
        downloadModels.remove(downloadInfo.id)
    }

    override fun onFailed(downloadInfo: DownloadInfo, error: HttpException) {
        DebugLog.logMessage("id=${downloadInfo.id}---onFailed=$error")
        // The toast is posted to the UI thread because this callback may run elsewhere.
        mContext.runOnUiThread {
            ToastHelper.showLongMessage(
                mContext,
                mContext.getString(R.string.download_failed) + ": " + error.getUserMessage(
                    mContext
                )
            )
        }
        // The file is deleted before the model lookup, so this happens even for ids already
        // removed.
        File(downloadInfo.filePath).delete()
        failureCount++
        notifyChanged()
        val downloadModel = downloadModels[downloadInfo.id] ?: return
        downloadModel.progress = -1.0
        EventBus.getDefault().post(downloadModel)
        downloadModels.remove(downloadInfo.id)
    }

    fun notifyChanged() {
    }

    override fun onPaused(downloadInfo: DownloadInfo) {
        DebugLog.logMessage("id=${downloadInfo.id}---onPaused")
        // Only removes the entry; no event is posted, so subscribers keep the last progress they
        // saw.
        if (downloadModels[downloadInfo.id] != null) {
            downloadModels.remove(downloadInfo.id)
        }
    }

    override fun onCancel(downloadInfo: DownloadInfo) {
        DebugLog.logMessage("id=${downloadInfo.id}---onCancel")
        if (downloadModels[downloadInfo.id] != null) {
            downloadModels.remove(downloadInfo.id)
        }
    }

    override fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }


    fun download(link: Link, publication: Publication?) {
        launch {
            startedCount++
            val downloadInfo = DownloadInfo()
            // Post-increment: the first download gets id 0, the next 1.
            downloadInfo.id = nextDownloadId++
            downloadInfo.downloadUrl = link.href
            val fileStorage = FileStorage(mContext)

            // The temp file suffix depends on the link: "json" for audiobook acquisitions,
            // "audiobook" for audiobooks, and the default otherwise.
            if (OPDSUtilities.getInstance(mContext).isAudiobookAcquisition(link)) {
                downloadInfo.filePath = fileStorage.createTempFile("json").absolutePath
            } else if(OPDSUtilities.getInstance(mContext).isAudiobook(link)) {
                downloadInfo.filePath = fileStorage.createTempFile("audiobook").absolutePath
            } else {
                downloadInfo.filePath = fileStorage.createTempFile().absolutePath
            }
            downloadInfo.progressListener = presenter?.getOrCreateListener()
            val model = DownloadModel()
            model.link = link
            model.publication = publication
            // Registered before the presenter starts, so early onStart or onProgress callbacks can
            // find the model.
            downloadModels[downloadInfo.id] = model
            val filePath = presenter?.getFilePath(mContext, link.href)
            if (TextUtils.isEmpty(filePath)) {
                presenter?.download(mContext, downloadInfo)
            } else {
                // The presenter reported an existing file, so the temp path is replaced and
                // completion runs at once without any network request.
                downloadInfo.filePath = filePath!!
                onDownloadComplete(downloadInfo)
            }
            notifyChanged()
        }
    }

    fun downloadIfAttached(link: Link, publication: Publication?, fragment: Fragment) {
        // Skips the download when the fragment is no longer attached to an activity.
        if (fragment.activity == null)
            return
        download(link, publication)
    }

    fun findDownloadModel(publication: Publication): DownloadModel? {
        DebugLog.logMessage("identifier----"+publication.metadata.identifier)
        DebugLog.logMessage("title----"+publication.metadata.title)
        DebugLog.logMessage("mDownloadMap.size----"+downloadModels.size)

        var downloadModel: DownloadModel? = null
        // The loop keeps overwriting the result, so when several entries match both title and
        // identifier, the last one in insertion order is returned; null if none match.
        for (entry in downloadModels.entries) {
            val identifier = entry.value?.publication?.metadata?.identifier
            val title = entry.value?.publication?.metadata?.title
            DebugLog.logMessage("identifier===="+identifier)
            DebugLog.logMessage("title===="+title)
            if (title.equals(publication.metadata.title)
                && identifier.equals(publication.metadata.identifier)
            ) {
                downloadModel = entry.value
            }
        }

        return downloadModel
    }


    suspend fun downloadAndImportLCPFile(
        context: Context,
        url: String,
        hashedPasshprase: String?,
        publication: Publication?,
        sourcelink: Link?
    ) {
        // The temp file comes from the stored companion context, while the HTTP client uses the
        // context argument.
        val fileStorage = FileStorage(mContext)
        val file = fileStorage.createTempFile("lcpl")
        val client = HttpClient.createHttpClient(context, true)
        try {
            client.downloadToFile(
                context, HttpRequest(url), file
            ).getOrThrow()
        } catch (e: Exception) {
            // On any download error the partial licence file is removed and the exception rethrown
            // to the suspending caller, so no event is posted.
            file.delete()
            throw e
        }
        // Only a fully downloaded licence reaches this post, together with the passphrase, source
        // link and publication.
        EventBus.getDefault()
            .post(
                LCPBookImportEvent(
                    file,
                    hashedPasshprase,
                    sourcelink,
                    publication
                )
            )

    }
}
