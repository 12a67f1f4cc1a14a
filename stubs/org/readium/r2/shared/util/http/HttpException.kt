/*
 * Stand-in for Readium's HttpException (org.readium.kotlin-toolkit, which no registry serves): the
 * members the app calls, written from its callers.
 */
package org.readium.r2.shared.util.http

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.ConnectException
import kotlinx.coroutines.CancellationException
import org.readium.r2.shared.UserException
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.mediatype.MediaType

typealias HttpTry<SuccessT> = Try<SuccessT, HttpException>

/**
 * A failed HTTP request, by [kind]. A response with an error status keeps its media type and body
 * (a catalogue answers 401 with its authentication document).
 */
class HttpException(
    val kind: Kind,
    val mediaType: MediaType? = null,
    val body: ByteArray? = null,
    cause: Throwable? = null,
) : UserException(kind.userMessage, cause) {

    enum class Kind(val userMessage: String) {
        MalformedRequest("The request is not valid."),
        MalformedResponse("The server's answer could not be read."),
        Timeout("The server took too long to answer."),
        Offline("The server could not be reached."),
        BadRequest("The server refused the request."),
        Unauthorized("You need to sign in."),
        Forbidden("Access is not allowed."),
        NotFound("Nothing was found at this address."),
        ClientError("The server refused the request."),
        ServerError("The server had a problem."),
        Cancelled("Cancelled."),
        Other("The request failed."),
    }

    companion object {

        val CANCELLED = HttpException(Kind.Cancelled)

        /** Wraps any exception as an HttpException, by what it tells of the failure. */
        fun wrap(e: Throwable): HttpException = when (e) {
            is HttpException -> e
            is CancellationException -> HttpException(Kind.Cancelled, cause = e)
            is SocketTimeoutException -> HttpException(Kind.Timeout, cause = e)
            is UnknownHostException, is ConnectException -> HttpException(Kind.Offline, cause = e)
            else -> HttpException(Kind.Other, cause = e)
        }
    }
}
