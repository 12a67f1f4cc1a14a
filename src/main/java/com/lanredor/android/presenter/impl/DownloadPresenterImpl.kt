/*
 * Downloads files for the view and relays download events to it. download builds a Readium
 * HttpClient through a project extension and passes the DownloadInfo to the downloadFile
 * extension. getOrCreateListener supplies one shared DownloadListener whose callbacks each forward
 * to the matching view method. The view is looked up at each event, so events reach whichever view
 * is attached then and are dropped while none is.
 */
package com.lanredor.android.presenter.impl

import android.content.Context
import com.lanredor.android.bean.DownloadInfo
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.extensions.readium.downloadFile
import contract.DownloadContract
import listener.DownloadListener
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import shinetechzz.com.vcleaders.presenter.base.BasePresenter

class DownloadPresenterImpl : BasePresenter<DownloadContract.DownloadListener>(), DownloadContract.Presenter {

    override suspend fun download(context: Context, downloadInfo: DownloadInfo) {
        // A new client is created for every download, so no client state is shared between
        // downloads.
        val httpClient = HttpClient.createHttpClient(context, true)
        httpClient.downloadFile(context, downloadInfo)
    }

    /**
     * The field is public and mutable; if it is set to null, the next getOrCreateListener call
     * builds a fresh forwarding listener.
     */
    var downloadListener: DownloadListener? = null

    /**
     * Repeated calls return the same instance until the field is cleared or replaced.
     */
    override fun getOrCreateListener(): DownloadListener{
        if (downloadListener == null) {
            downloadListener = object : DownloadListener {

                override fun onProgress(downloadInfo: DownloadInfo, progress: Double) {
                    getView()?.onProgress(downloadInfo, progress)
                }

                override fun onStart(downloadInfo: DownloadInfo) {
                    getView()?.onStart(downloadInfo)
                }

                // The HttpException is passed to the view unchanged, under the name onFailed.
                override fun onFailure(downloadInfo: DownloadInfo, error: HttpException) {
                    getView()?.onFailed(downloadInfo, error)
                }

                override fun onPause(downloadInfo: DownloadInfo) {
                    getView()?.onPaused(downloadInfo)
                }

                override fun onComplete(downloadInfo: DownloadInfo) {
                    getView()?.onDownloadComplete(downloadInfo)
                }

                override fun onCancel(downloadInfo: DownloadInfo) {
                    getView()?.onCancel(downloadInfo)
                }

            }
        }
        return downloadListener!!
    }

    override fun cancelDownload(context: Context, downloadInfo: DownloadInfo) {
    }

    override fun pauseDownload(context: Context, downloadInfo: DownloadInfo) {
    }

    override fun resumeDownload(context: Context, downloadInfo: DownloadInfo) {
    }

    override fun getFilePath(context: Context, downloadUrl: String?): String? {
        return null
    }

}
