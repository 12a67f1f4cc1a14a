/*
 * Fetches an OPDS feed over HTTP and parses it into ParseData on the IO dispatcher. fetchLink
 * works out a URL string and an authentication identifier from a Link, then passes both to fetch.
 * fetch checks the URL, builds the request and picks the OPDS 1 or OPDS 2 parser from the response
 * media type. A malformed URL comes back as a MalformedRequest failure in the returned Try, with
 * no request sent.
 */
package com.lanredor.android.ui.opds

import android.content.Context
import android.os.Bundle
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.opds.OPDS1Parser
import org.readium.r2.opds.OPDS2Parser
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.opds.authenticate
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.http.fetchWithDecoder
import org.readium.r2.shared.util.mediatype.MediaType
import com.lanredor.android.utils.extensions.readium.createHttpClient

class OPDSClient(
    private val httpClient: HttpClient,
) {

    constructor(
        context: Context,
        allowUserInteraction: Boolean,
        catalogId: Int?,
    ) : this(
        httpClient = HttpClient.createHttpClient(
            context = context,
            allowUserInteraction = allowUserInteraction,
            catalogId = catalogId,
        )
    )

    suspend fun fetch(urlString: String, authenticationIdentifier: String? = null): Try<ParseData, HttpException> =
        withContext(Dispatchers.IO) {
            // The URL is parsed once here, both to reject a bad string before any request and to
            // hand the parsers the feed's URL.
            val finalUrl = try {
                URL(urlString)
            } catch (e: Exception) {
                return@withContext Try.failure(HttpException(HttpException.Kind.MalformedRequest, cause = e))
            }

            val request = HttpRequest(
                url = urlString,
                extras = Bundle().apply {
                    authenticationIdentifier?.let {
                        putString("authenticationIdentifier", it)
                    }
                }
            )

            httpClient.fetchWithDecoder(request) { response ->
                when (OpdsVersion.fromMediaType(response.response.mediaType)) {
                    OpdsVersion.V1 -> OPDS1Parser.parse(response.body, finalUrl)
                    OpdsVersion.V2 -> OPDS2Parser.parse(response.body, finalUrl)
                }
            }
        }

    suspend fun fetchLink(link: Link, authenticationIdentifier: String? = null): Try<ParseData, HttpException> {
        // An explicit identifier wins; otherwise the link's authenticate href is used only when
        // its media type matches OPDS authentication, else null.
        val authenticationIdentifier = authenticationIdentifier ?: link.properties.authenticate
            ?.takeIf { it.mediaType.matches(MediaType.OPDS_AUTHENTICATION) }
            ?.href

        // With no base URL the href must convert to a URL on its own; a null result fails before
        // fetch is called.
        val url = link.toUrl(baseUrl = null)
            ?: return Try.failure(HttpException(HttpException.Kind.MalformedRequest))

        return fetch(url, authenticationIdentifier)
    }
}
