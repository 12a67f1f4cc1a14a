package com.lanredor.android.ui.opds.auth

import android.content.Context
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException

/**
 * What the OAuth flows share: the token endpoint [authenticateUrl], the [refreshUrl] the document
 * names, the client that asks the user and the HTTP client. Each flow gives its type and how it
 * gets credentials.
 */
abstract class BaseAuthenticationFlow(
    protected val authenticateUrl: String,
    protected val refreshUrl: String?,
    protected val callback: AuthenticationService.LoginClient,
    protected val httpClient: HttpClient
) : AuthenticationService {

    abstract val type: String

    override val authType: String
        get() = type

    abstract suspend fun retrieveCredentials(context: Context): Try<Credentials, HttpException>

    /**
     * Expired tokens are not refreshed: the user signs in again.
     */
    override suspend fun reauthenticate(
        context: Context,
        expiredCredentials: Credentials?
    ): Try<Credentials, HttpException> = retrieveCredentials(context)
}
