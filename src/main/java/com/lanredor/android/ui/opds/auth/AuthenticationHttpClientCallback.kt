/*
 * Authorizes OPDS HTTP requests with stored credentials and recovers from 401 responses that carry
 * an authentication document. onStartRequest attaches credentials from an in-memory per-URL cache,
 * or else loads them through the DAO by an identifier in the request extras. onRecoverRequest goes
 * through tryRecover, which parses the document and offers saved credentials first. Failing that,
 * it records the authentication and runs the Authenticator to get new credentials. Both paths
 * share the cache, and tryRecover clears a URL's entry when the saved credentials for it have
 * already failed.
 */
package com.lanredor.android.ui.opds.auth

import android.content.Context
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.data.database.dao.AuthenticationDao
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

class AuthenticationHttpClientCallback(
    private val context: Context,
    private val allowUserInteraction: Boolean,
    private val authenticationDao: AuthenticationDao,
    private val authenticationCredentialsDao: AuthenticationCredentialsDao,
    private val catalogId: Int? = null
) : DefaultHttpClient.Callback {

    /**
     * Keyed by request URL and held only for this instance's lifetime; tryRecover compares an
     * entry with the saved credentials to tell whether the saved ones were just rejected.
     */
    private val credentialsByUrl: MutableMap<String, Credentials> = mutableMapOf()

    private suspend fun authenticate(
        authenticationId: Int,
        unauthorizedRequest: HttpRequest,
        expiredCredentials: Credentials?
    ): Try<Credentials, HttpException> =
        Authenticator(authenticationId, unauthorizedRequest, expiredCredentials, allowUserInteraction)
            .start(context)
            .map { it.credentials }

    private suspend fun saveAuthentication(document: AuthenticationDocument): Int {
        var authenticationId = authenticationDao.getIdByIdentifier(document.identifier)
        if(authenticationId == null) {
            // A catalogId of -1 is stored as no catalog, and the type falls back to an empty
            // string when the document has no supported authentication.
            authenticationId = authenticationDao.insert(
                Authentication(
                    catalog_id = if (catalogId == -1) null else catalogId,
                    identifier = document.identifier,
                    title = document.title,
                    type = document.getSupportedAuthentication()?.type ?: "",
            ))
        } else {
            authenticationDao.saveDocumentIfNotEmpty(document)
        }
        // The DAO's id, whether looked up or freshly inserted, is narrowed with toInt for the
        // Authenticator.
        return authenticationId.toInt()
    }

    private fun cacheCredentials(request: HttpRequest, credentials: Credentials?) {
        if (credentials == null) {
            credentialsByUrl.remove(request.url)
        } else {
            credentialsByUrl[request.url] = credentials
        }
    }

    private suspend fun tryRecover(
        request: HttpRequest,
        error: HttpException
    ): Try<Credentials, HttpException> {
        if (error.kind != HttpException.Kind.Unauthorized)
            return Try.failure(error)

        // Only try to recover if the server returned an authentication document.
        if (error.mediaType?.matchesAny(
                MediaType.OPDS_AUTHENTICATION,
                MediaType.OPDS2
            ) != true
        ) {
            return Try.failure(error)
        }
        val body = error.body
            ?: return Try.failure(error)

        val document = AuthenticationDocument.parse(body)
            ?: return Try.failure(error)


        // triedCredentials are the credentials last sent to this URL, or null if none were
        // attached from the cache.
        val triedCredentials = credentialsByUrl[request.url]
        val savedSourceCredentials = authenticationCredentialsDao.loadCredentials(document.identifier)
        // Equal values mean the saved credentials were just rejected, so they are not offered
        // again. For example, saved X sent and answered with 401 leads to interactive
        // authentication. When both are null, the entry is also cleared and the flow falls
        // through.
        val currentSourceCredentials = if (savedSourceCredentials == triedCredentials) {
            cacheCredentials(request, null)
            null
        } else savedSourceCredentials

        currentSourceCredentials?.let {
            cacheCredentials(request, currentSourceCredentials)
            return Try.success(currentSourceCredentials)
        }

        val authenticationId = saveAuthentication(document)
        // Authenticator failures are only logged; the caller sees the original 401 error.
        val newCredentials = authenticate(authenticationId, request, triedCredentials)
            .getOrElse {
            Timber.e(it)
            return Try.failure(error)
        }

        // Getting back the same credentials that just failed ends recovery instead of retrying
        // them.
        if (triedCredentials == newCredentials)
            return Try.failure(error)

        cacheCredentials(request, newCredentials)
        authenticationCredentialsDao.saveCredentials(newCredentials, document.identifier)

        return Try.success(newCredentials)
    }

    // DefaultHttpClient.Callback

    override suspend fun onRecoverRequest(
        request: HttpRequest,
        error: HttpException
    ): Try<HttpRequest, HttpException> {
        // On success the request is rebuilt with the credentials so the client can retry it.
        return tryRecover(request, error).map { it.authorize(request) }
    }

    override suspend fun onRequestFailed(request: HttpRequest, error: HttpException) {
        FirebaseCrashlytics.getInstance().log("AuthenticationHttpClientCallback.onRequestFailed(${request.method.name}, ${request.url}, ${error.localizedMessage})")
    }

    override suspend fun onStartRequest(request: HttpRequest): Try<HttpRequest, HttpException> {
        FirebaseCrashlytics.getInstance().log("AuthenticationHttpClientCallback.onStartRequest(${request.method.name}, ${request.url})")

        // A cached entry takes precedence over stored credentials; a request with neither passes
        // through unchanged.
        val sourceCredentials =
            credentialsByUrl[request.url] ?:
            request.extras.getString(authenticationIdentifierKey)?.let {
                    authenticationIdentifier -> authenticationCredentialsDao.loadCredentials(authenticationIdentifier)
            }
        val authorizedRequest = sourceCredentials?.authorize(request)
            ?: return Try.success(request)
        return Try.success(authorizedRequest)
    }

    companion object {
        /**
         * Request-extras key whose value is the authentication document identifier used to look up
         * stored credentials.
         */
        const val authenticationIdentifierKey = "authenticationIdentifier"
    }
}
