/*
 * Stand-in for Readium's HttpClient and its responses (org.readium.kotlin-toolkit, which no registry
 * serves): the members the app calls, written from its callers.
 */
package org.readium.r2.shared.util.http

import java.io.InputStream
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.mediatype.MediaType

/** A response's headers; [mediaType] is the type of its body. */
class HttpResponse(val headers: Map<String, List<String>>, val mediaType: MediaType) {

    /** The body's length the Content-Length header gives, if any. */
    val contentLength: Long?
        get() = headers.entries.firstOrNull { it.key.equals("Content-Length", ignoreCase = true) }?.value?.firstOrNull()?.toLongOrNull()
}

class HttpStreamResponse(val response: HttpResponse, val body: InputStream)

class HttpFetchResponse(val response: HttpResponse, val body: ByteArray)

interface HttpClient {

    /** Sends the request; the body is read from the returned stream. */
    suspend fun stream(request: HttpRequest): HttpTry<HttpStreamResponse>

    /** Sends the request and reads the whole body. */
    suspend fun fetch(request: HttpRequest): HttpTry<HttpFetchResponse> =
        stream(request).flatMap { response ->
            withContext(Dispatchers.IO) {
                try {
                    Try.success(HttpFetchResponse(response.response, response.body.use { it.readBytes() }))
                } catch (e: Exception) {
                    Try.failure(HttpException.wrap(e))
                }
            }
        }

    companion object
}

/** Fetches and decodes the body; a decoder's exception fails as a malformed response. */
suspend fun <T> HttpClient.fetchWithDecoder(request: HttpRequest, decoder: (HttpFetchResponse) -> T): HttpTry<T> =
    fetch(request).flatMap {
        try {
            Try.success(decoder(it))
        } catch (e: Exception) {
            Try.failure(HttpException(HttpException.Kind.MalformedResponse, cause = e))
        }
    }

/** Fetches the body as text, in the charset the response names, else UTF-8. */
suspend fun HttpClient.fetchString(request: HttpRequest): HttpTry<String> =
    fetchWithDecoder(request) { response ->
        val contentType = response.response.headers.entries.firstOrNull { it.key.equals("Content-Type", true) }
        val charset = MediaType.parse(contentType?.value?.firstOrNull())?.parameters?.get("charset")?.let { Charset.forName(it) }
        String(response.body, charset ?: Charsets.UTF_8)
    }
