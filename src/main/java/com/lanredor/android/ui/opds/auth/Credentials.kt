/*
 * Models credentials as a sealed class with two kinds, each computing its Authorization header
 * value when it is constructed. authorize returns a copy of a request with that header set. create
 * chooses the kind from nullable fields.
 */
package com.lanredor.android.ui.opds.auth

import android.util.Base64
import java.io.Serializable
import java.nio.charset.StandardCharsets
import org.readium.r2.shared.util.http.HttpRequest

sealed class Credentials(
    val authorization: String? = null
) : Serializable {
    /**
     * The header is "Basic " plus Base64 of "username:password" in UTF-8; for example, "user:pass"
     * gives "dXNlcjpwYXNz". NO_WRAP keeps newlines out of the header.
     */
    data class BasicCredentials(
        val username: String,
        val password: String
    ) : Credentials("Basic ${Base64.encode("$username:$password".toByteArray(StandardCharsets.UTF_8), Base64.NO_WRAP).toString(StandardCharsets.UTF_8)}") {
        override fun toString(): String = "Basic(username: $username, password: $password)"
    }

    data class OAuthTokens(
        val access: String,
        val refresh: String? = null
    ) : Credentials("Bearer $access") {
        override fun toString(): String = "OAuthTokens(access: $access, refresh: $refresh)"
    }

    fun authorize(request: HttpRequest): HttpRequest {
        // Both subclasses set a value, but the null default lets a request pass through unchanged.
        val authorization = authorization ?: return request
        return request.buildUpon()
            .setHeader("Authorization", authorization)
            .build()
    }

    companion object {
        fun create(
            username: String? = null,
            password: String? = null,
            accessToken: String? = null,
            refreshToken: String? = null
        ): Credentials? = when {
            // Basic credentials win when both kinds are given. A refresh token alone, or only one
            // of username and password without a token, gives null.
            username != null && password != null -> BasicCredentials(username = username, password = password)
            accessToken != null -> OAuthTokens(access = accessToken, refresh = refreshToken)
            else -> null
        }
    }
}
