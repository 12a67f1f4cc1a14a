package listener

import com.lanredor.android.bean.DownloadInfo
import org.readium.r2.shared.util.http.HttpException

/** Hears how one download goes, as the HTTP client writes its file. */
interface DownloadListener {
    fun onStart(downloadInfo: DownloadInfo)
    fun onProgress(downloadInfo: DownloadInfo, progress: Double)
    fun onComplete(downloadInfo: DownloadInfo)
    fun onFailure(downloadInfo: DownloadInfo, error: HttpException)
    fun onPause(downloadInfo: DownloadInfo)
    fun onCancel(downloadInfo: DownloadInfo)
}
