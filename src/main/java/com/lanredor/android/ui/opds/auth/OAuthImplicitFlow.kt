package com.lanredor.android.ui.opds.auth

import android.content.Context
import android.net.Uri
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException

class OAuthImplicitFlow(
    private val documentId: String,
    authenticateUrl: String,
    refreshUrl: String?,
    callback: AuthenticationService.LoginClient,
    httpClient: HttpClient
) : BaseAuthenticationFlow(authenticateUrl, refreshUrl, callback, httpClient) {

    private class ImplicitCallbackHandler(
        private val documentId: String,
        override val url: String
    ) : AuthenticationService.AuthCallback {

        /**
         * Starts as cancelled, so a client that returns without an error or a matching redirect
         * yields a cancellation.
         */
        var result: Try<Credentials, HttpException> = Try.failure(HttpException.CANCELLED)
            private set

        override fun onError(error: HttpException) {
            result = Try.failure(error)
        }

        /**
         * Handles a redirection to the OPDS server.
         */
        override fun shouldInterceptUrl(url: String): Boolean {
            val opdsUri = Uri.parse(url)
            val isOPDSAuth =
                opdsUri.scheme?.lowercase() == "opds" && opdsUri.host == "authorize"
            // Only the opds scheme (any case) with host authorize is claimed; returning false
            // leaves other URLs to the client.
            if (!isOPDSAuth) return false

            try {
                val id = opdsUri.getQueryParameter("id")
                val accessToken = opdsUri.getQueryParameter("access_token")
                val tokenType = opdsUri.getQueryParameter("token_type")

                if (id == null || accessToken == null || tokenType == null) {
                    throw Exception("Missing `access_token`, `token_type` or `id` query parameters in OPDS callback")
                }
                if (documentId != id) {
                    throw Exception("Expected Authentication Document id $documentId, but received $id")
                }
                if (!tokenType.equals("bearer", ignoreCase = true)) {
                    throw Exception("Expected `bearer` token type, but received `$tokenType`")
                }
                result = Try.success(Credentials.OAuthTokens(accessToken))
            } catch (e: Exception) {
                result = Try.failure(HttpException(HttpException.Kind.MalformedResponse, cause = e))
            }
            // Returns true even when parsing failed, so the redirect is consumed and the failure
            // is kept in result.
            return true
        }
    }

    override suspend fun retrieveCredentials(context: Context): Try<Credentials, HttpException> {
        val callbackHandler = ImplicitCallbackHandler(documentId, authenticateUrl)
        callback.handleRequest(context, callbackHandler)
        return callbackHandler.result
    }

    override val type: String
        get() = "http://opds-spec.org/auth/oauth/implicit"
}
