package com.lanredor.android.utils.extensions.readium

import android.content.Context
import com.lanredor.android.bean.DownloadInfo
import java.io.File
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpFetchResponse
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.http.HttpTry
import org.readium.r2.shared.util.http.download

/** Downloads [request] to [file]; the result keeps the response with the file. */
suspend fun HttpClient.downloadToFile(context: Context, request: HttpRequest, file: File): Try<ResponseFile, HttpException> =
    download(request, file).map { ResponseFile(it, file) }

/** Downloads [downloadInfo]'s URL to its file, telling its progress listener how it goes. */
suspend fun HttpClient.downloadFile(context: Context, downloadInfo: DownloadInfo) {
    val listener = downloadInfo.progressListener
    listener?.onStart(downloadInfo)
    download(HttpRequest(downloadInfo.downloadUrl), File(downloadInfo.filePath)) { listener?.onProgress(downloadInfo, it) }
        .onSuccess { listener?.onComplete(downloadInfo) }
        .onFailure {
            if (it.kind == HttpException.Kind.Cancelled) listener?.onCancel(downloadInfo)
            else listener?.onFailure(downloadInfo, it)
        }
}

/** Fetches what [link] points at (a borrow or hold link: the catalogue answers with the publication). */
suspend fun fetchLink(client: HttpClient, link: Link): HttpTry<HttpFetchResponse> =
    client.fetch(HttpRequest(link.href))
