/*
 * Stand-in for Readium's HTTP download (org.readium.kotlin-toolkit, which no registry serves): the
 * members the app calls, written from its callers.
 */
package org.readium.r2.shared.util.http

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.readium.r2.shared.util.Try

/**
 * Writes the response body of [request] to [destination], telling [onProgress] the part written
 * (0.0 to 1.0) when the response gives its length.
 */
suspend fun HttpClient.download(
    request: HttpRequest,
    destination: File,
    onProgress: (Double) -> Unit = {},
): HttpTry<HttpResponse> = stream(request).flatMap { response ->
    withContext(Dispatchers.IO) {
        try {
            val length = response.response.headers.entries
                .firstOrNull { it.key.equals("Content-Length", ignoreCase = true) }?.value?.firstOrNull()?.toLongOrNull()
            var written = 0L
            response.body.use { input ->
                destination.outputStream().use { output ->
                    val buffer = ByteArray(32 * 1024)
                    while (true) {
                        coroutineContext.ensureActive()
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        written += count
                        if (length != null && length > 0) onProgress(written.toDouble() / length)
                    }
                }
            }
            Try.success(response.response)
        } catch (e: Exception) {
            Try.failure(HttpException.wrap(e))
        }
    }
}
