package com.lanredor.android.ui.opds.auth

import android.content.Context
import com.lanredor.android.ui.opds.auth.AuthenticationService.Login
import com.lanredor.android.ui.opds.auth.AuthenticationService.LoginClient
import com.lanredor.android.ui.opds.auth.AuthenticationService.LoginForm
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest

/**
 * [AuthenticationService] validating credentials to access the server using Basic access
 * authentication.
 *
 * @param request An unauthorized request, re-used to perform authorized requests.
 * @param form Descriptive elements for presenting authentication documents like a login form.
 * @param callback Callback used to request the login and password.
 * @param httpClient HTTP Client used to establish the Authentication flow.
 */
class HttpBasicFlow(
    private val request: HttpRequest,
    private val form: LoginForm,
    private val callback: LoginClient,
    private val httpClient: HttpClient
) : AuthenticationService {

    override val authType: String
        get() = "http://opds-spec.org/auth/basic"

    /**
     * Expired credentials are ignored, so the user is always asked to log in again.
     */
    override suspend fun reauthenticate(
        context: Context,
        expiredCredentials: Credentials?
    ): Try<Credentials, HttpException> = tryLogin(context)

    private suspend fun tryLogin(context: Context): Try<Credentials, HttpException> {
        // A null login from the callback is reported as CANCELLED.
        val login = callback.requestLogin(context, form)
            ?: return Try.failure(HttpException.CANCELLED)

        return validate(login)
            .fold(
                onSuccess = {
                    Try.success(it)
                },
                onFailure = {
                    when (it.kind) {
                        // Rejected credentials show the form again through recursion. This has no
                        // retry limit and ends only on success, a cancelled form or another error.
                        HttpException.Kind.Unauthorized ->
                            tryLogin(context)
                        else ->
                            Try.failure(it)
                    }
                }
            )
    }

    // Validate selected credentials against the request.
    private suspend fun validate(login: Login): Try<Credentials, HttpException> {
        val credentials = Credentials.BasicCredentials(login.username, login.password)

        // The credentials are applied to the stored request and fetched. The response is
        // discarded, and only success or the HttpException decides the result.
        return credentials.authorize(request)
            .let { request ->
                httpClient.fetch(request).map {
                    credentials
                }
            }
    }
}
