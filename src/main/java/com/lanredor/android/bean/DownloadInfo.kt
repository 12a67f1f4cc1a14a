package com.lanredor.android.bean

import listener.DownloadListener

/** A download: its [downloadUrl], the file it writes ([filePath]) and who hears of its progress. */
class DownloadInfo {
    var id: Int = 0
    var downloadUrl: String = ""
    var filePath: String = ""
    var progressListener: DownloadListener? = null
}
