/*
 * Declares the download presenter, which starts, pauses, resumes and cancels a DownloadInfo and
 * finds a download's file path. It comes with two listeners: the contract's own, which also hears
 * a queue position, and listener.DownloadListener, imported as ProgressListener, which
 * getOrCreateListener returns.
 */
package contract

import android.content.Context
import com.lanredor.android.bean.DownloadInfo
import listener.DownloadListener as ProgressListener
import org.readium.r2.shared.util.http.HttpException

/** Downloading catalogue books: the presenter, and the listener it reports each download to. */
interface DownloadContract {

    interface DownloadListener {
        fun onQueued(position: Int)
        fun onStart(downloadInfo: DownloadInfo)
        fun onProgress(downloadInfo: DownloadInfo, progress: Double)
        fun onDownloadComplete(downloadInfo: DownloadInfo)
        fun onFailed(downloadInfo: DownloadInfo, error: HttpException)
        fun onPaused(downloadInfo: DownloadInfo)
        fun onCancel(downloadInfo: DownloadInfo)
    }

    interface Presenter {
        suspend fun download(context: Context, downloadInfo: DownloadInfo)
        /**
         * Two interfaces share the name DownloadListener, hence the alias; their method names
         * differ too, for example onComplete against onDownloadComplete.
         */
        fun getOrCreateListener(): ProgressListener
        fun cancelDownload(context: Context, downloadInfo: DownloadInfo)
        fun pauseDownload(context: Context, downloadInfo: DownloadInfo)
        fun resumeDownload(context: Context, downloadInfo: DownloadInfo)
        fun getFilePath(context: Context, downloadUrl: String?): String?
    }
}
