/*
 * Runs the OPDS OAuth password grant. It asks the login client for a username and password for the
 * form, posts them to the authenticate URL, and parses the response document into credentials. A
 * null login from the client ends as a cancellation. 401 and 400 responses prompt the user again
 * through recursion, and any other failure is returned as is.
 */
package com.lanredor.android.ui.opds.auth

import android.content.Context
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest

class OAuthPasswordFlow(
    private val form: AuthenticationService.LoginForm,
    authenticateUrl: String,
    refreshUrl: String?,
    callback: AuthenticationService.LoginClient,
    httpClient: HttpClient
) : BaseAuthenticationFlow(authenticateUrl, refreshUrl, callback, httpClient) {

    override suspend fun retrieveCredentials(context: Context): Try<Credentials, HttpException> {
        // A null login means the user gave up, reported as HttpException.CANCELLED.
        val login = callback.requestLogin(context, form)
            ?: return Try.failure(HttpException.CANCELLED)

        val result = validate(login)
        if (result.isSuccess) {
            return Try.success(result.getOrThrow())
        }

        val error = result.exceptionOrNull()!!
        // For example, a wrong password answered with 401 loops back to requestLogin, while a 500
        // is returned to the caller.
        if (error.kind !in listOf(HttpException.Kind.Unauthorized, HttpException.Kind.BadRequest)) {
            return Try.failure(error)
        }

        // Retry login on 401 Unauthorized and 400 BadRequest.
        return retrieveCredentials(context)
    }

    private suspend fun validate(
        login: AuthenticationService.Login
    ): Try<Credentials, HttpException> {
        // Sends a form-encoded POST with grant_type=password and the entered username and
        // password.
        val request = HttpRequest
            .Builder(authenticateUrl)
            .setPostForm(
                mapOf(
                    "grant_type" to "password",
                    "username" to login.username,
                    "password" to login.password
                )
            )
            .build()
        val response = httpClient.fetch(request)
        if (response.isFailure) {
            return Try.failure(response.exceptionOrNull()!!)
        }
        // A body that Document.Parser or toCredentials rejects by throwing becomes a
        // MalformedResponse failure instead of propagating.
        return try {
            Try.success(
                Document.Parser.parse(
                    response.getOrThrow().body
                ).toCredentials()
            )
        } catch (e: Exception) {
            Try.failure(HttpException(HttpException.Kind.MalformedResponse, cause = e))
        }
    }

    override val type: String
        get() = "http://opds-spec.org/auth/oauth/password"
}
