package com.lanredor.android.ui.opds.auth

import org.json.JSONObject

/**
 * An OAuth token response: the access token and, when the server gives one, the refresh token.
 */
class Document(private val accessToken: String, private val refreshToken: String?) {

    fun toCredentials(): Credentials = Credentials.OAuthTokens(accessToken, refreshToken)

    object Parser {
        /**
         * Throws when the body is not JSON or holds no access_token.
         */
        fun parse(body: ByteArray): Document {
            val json = JSONObject(String(body))
            return Document(json.getString("access_token"), json.optString("refresh_token").ifEmpty { null })
        }
    }
}
