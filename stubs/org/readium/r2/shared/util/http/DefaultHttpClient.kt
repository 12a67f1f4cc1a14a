/*
 * Stand-in for Readium's DefaultHttpClient (org.readium.kotlin-toolkit, which no registry serves):
 * the members the app calls, written from its callers. Real HTTP through java.net.
 */
package org.readium.r2.shared.util.http

import java.io.BufferedInputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * Sends requests over HTTP(S). The [callback] may change a request before it starts (to authorize
 * it), and give a failed request a new form to retry (after signing in), sent as a new request.
 */
class DefaultHttpClient(private val callback: Callback = object : Callback {}) : HttpClient {

    interface Callback {
        suspend fun onStartRequest(request: HttpRequest): HttpTry<HttpRequest> = Try.success(request)

        suspend fun onRecoverRequest(request: HttpRequest, error: HttpException): HttpTry<HttpRequest> =
            Try.failure(error)

        suspend fun onRequestFailed(request: HttpRequest, error: HttpException) {}
    }

    override suspend fun stream(request: HttpRequest): HttpTry<HttpStreamResponse> {
        val result = callback.onStartRequest(request).flatMap { send(it) }
        val error = result.exceptionOrNull() ?: return result
        // A retry that fails again is recovered again: stored credentials first, then the user's.
        val recovered = callback.onRecoverRequest(request, error)
        recovered.exceptionOrNull()?.let { callback.onRequestFailed(request, it) }
        return recovered.flatMap { stream(it) }
    }

    private suspend fun send(request: HttpRequest): HttpTry<HttpStreamResponse> = withContext(Dispatchers.IO) {
        try {
            val connection = URL(request.url).openConnection() as HttpURLConnection
            connection.requestMethod = request.method.name
            request.headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            request.body?.let { body ->
                connection.doOutput = true
                connection.outputStream.use { it.write(body) }
            }
            val statusCode = connection.responseCode
            val body = BufferedInputStream((if (statusCode >= 400) connection.errorStream else connection.inputStream) ?: ByteArray(0).inputStream())
            val mediaType = mediaTypeOf(connection.contentType, body)
            if (statusCode >= 400) {
                val kind = when (statusCode) {
                    400 -> HttpException.Kind.BadRequest
                    401 -> HttpException.Kind.Unauthorized
                    403 -> HttpException.Kind.Forbidden
                    404 -> HttpException.Kind.NotFound
                    in 405..499 -> HttpException.Kind.ClientError
                    else -> HttpException.Kind.ServerError
                }
                Try.failure(HttpException(kind, mediaType, body.use { it.readBytes() }))
            } else {
                val response = HttpResponse(connection.headerFields.filterKeys { it != null }, mediaType)
                Try.success(HttpStreamResponse(response, body))
            }
        } catch (e: Exception) {
            Try.failure(if (e is java.net.MalformedURLException) HttpException(HttpException.Kind.MalformedRequest, cause = e) else HttpException.wrap(e))
        }
    }

    /**
     * The body's media type: the OPDS, JSON or HTML type the Content-Type header names (without
     * its extra parameters), an Atom document as an OPDS 1 feed or entry by its root element, else
     * the header as given.
     */
    private fun mediaTypeOf(contentType: String?, body: BufferedInputStream): MediaType {
        val given = MediaType.parse(contentType) ?: return MediaType.BINARY
        val known = listOf(
            MediaType.OPDS1_ENTRY, MediaType.OPDS1, MediaType.OPDS2_PUBLICATION, MediaType.OPDS2,
            MediaType.OPDS_AUTHENTICATION, MediaType.JSON, MediaType.HTML,
        ).firstOrNull { known ->
            known.type == given.type && known.subtype == given.subtype &&
                known.parameters.all { (key, value) -> given.parameters[key] == value }
        }
        if (known != null) return known
        if (given.subtype == "atom+xml" || given.subtype == "xml") {
            body.mark(1024)
            val start = ByteArray(1024).let { String(it, 0, body.read(it).coerceAtLeast(0)) }
            body.reset()
            val root = Regex("<(?:\\w+:)?(feed|entry)[\\s>]").find(start)?.groupValues?.get(1)
            if (root == "feed") return MediaType.OPDS1
            if (root == "entry") return MediaType.OPDS1_ENTRY
        }
        return given
    }
}
