/*
 * Declares the contract for OPDS authentication. An implementation reports its authType and
 * produces credentials through reauthenticate. It can ask a LoginClient to fill a LoginForm and
 * return a Login, or pass it an AuthCallback to handle.
 */
package com.lanredor.android.ui.opds.auth

import android.content.Context
import java.io.UnsupportedEncodingException
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpException

interface AuthenticationService {
    companion object types {
        /**
         * Known OPDS authentication type URIs, kept internal so that only this module can refer to
         * them.
         */
        internal const val basicType = "http://opds-spec.org/auth/basic"
        internal const val passwordType = "http://opds-spec.org/auth/oauth/password"
        internal const val implicitType = "http://opds-spec.org/auth/oauth/implicit"
    }

    val authType: String

    data class LoginForm(
        val title: String?,
        val description: String?,
        val usernameLabel: String?,
        val passwordLabel: String?,
        val logoLink: Link?,
        val registerLink: Link?,
        val helpLinks : List<Link>
    )
    data class Login(val username: String, val password: String)

    interface LoginClient {
        /**
         * The default returns null, so a client that does not override this method never yields a
         * Login.
         */
        suspend fun requestLogin(context: Context, form: LoginForm): Login? = null
        suspend fun handleRequest(context: Context, request: AuthCallback) {}
    }

    interface AuthCallback {
        val url: String
        fun onError(error: HttpException)
        fun shouldInterceptUrl(url: String): Boolean
    }

    /**
     * Failures come back as an HttpException inside the Try, while the annotation exposes
     * UnsupportedEncodingException to Java callers.
     */
    @Throws(UnsupportedEncodingException::class)
    suspend fun reauthenticate(context: Context, expiredCredentials: Credentials? = null): Try<Credentials, HttpException>
}
