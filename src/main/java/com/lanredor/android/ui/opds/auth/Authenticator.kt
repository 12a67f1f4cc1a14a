package com.lanredor.android.ui.opds.auth

import android.app.Activity
import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.utils.PreferenceStore
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.http.HttpRequest
import timber.log.Timber
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume

/**
 * Runs one authentication for the stored entry with this ID, asking the user through
 * AuthenticationActivity when needed.
 */
class Authenticator(private val authenticationId: Int, private val unauthorizedRequest: HttpRequest? = null, private val expiredCredentials: Credentials? = null, private val allowUserInteraction: Boolean = true) :
    AuthenticationService.LoginClient {
    data class Output(val credentials: Credentials, val flowType: String?)

    sealed class Step {
        data class Login(val form: AuthenticationService.LoginForm, val isRetry: Boolean) : Step()
        data class Browser(val request: AuthenticationService.AuthCallback) : Step()
    }

    private var formContinuation: CancellableContinuation<AuthenticationService.Login?>? = null
    private var browserContinuation: CancellableContinuation<Unit>? = null
    private var formRequested = false

    suspend fun start(context: Context): Try<Output, HttpException> {
        val authenticationDao = CantookDatabase.getInstance(context).authenticationDao()
        val authenticationCredentialsDao = AuthenticationCredentialsDao(context)
        // A client without the sign-in callback: the flows check the credentials the user typed,
        // which a recovery with stored credentials would stand in for.
        val httpClient = DefaultHttpClient()
        // Create authentication adapter for the appropriate protocol
        val flowFactory = AuthFlowFactory(this, httpClient)
        return try {
            // An unknown ID throws here and is returned as a wrapped failure by the catch below.
            val authentication = authenticationDao.getAuthenticationById(authenticationId)
                ?: throw IllegalArgumentException("Authentication not found for ID $authenticationId")

            val authenticationUrl = authentication.identifier
            val authenticationDocument = AuthenticationDocument.fetch(context, authenticationUrl)
                .getOrThrow()

            val authenticationProtocol = authenticationDocument.getSupportedAuthentication()
            val authenticationService = if (authenticationProtocol != null) {
                flowFactory.createAuthenticationService(
                    authenticationDocument,
                    authenticationProtocol,
                    unauthorizedRequest
                )
            } else {
                throw Exception("No supported authentication found in the Authentication Document")
            }

            if (authenticationService != null) {
                val credentials = authenticationService.reauthenticate(
                    context,
                    expiredCredentials
                ).getOrThrow()

                // Credentials are stored under the authentication document URL before the prompt
                // is shown.
                authenticationCredentialsDao.saveCredentials(
                    credentials,
                    authenticationUrl
                )
                showWatchLoansDialog(context)
                Try.success(Output(credentials, authenticationService.authType))
            } else {
                throw Exception("No authentication flow created from the Authentication Document")
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { AuthenticationActivity.hostOf(this@Authenticator)?.finish() }
            // Coroutine cancellation and a cancelled HTTP request both become
            // HttpException.CANCELLED and are not logged; every other exception is logged and
            // wrapped.
            if (e is CancellationException || e is HttpException && e.kind == HttpException.Kind.Cancelled) {
                Try.failure(HttpException.CANCELLED)
            } else {
                Timber.e(e)
                Try.failure(HttpException.wrap(e))
            }
        }
    }

    /**
     * Shown on the sign-in screen, which closes with the prompt (at once when there is none).
     */
    private suspend fun showWatchLoansDialog(appContext: Context) = withContext(Dispatchers.Main) {
        val host = AuthenticationActivity.hostOf(this@Authenticator)
        val context = host ?: appContext
        // The prompt appears only on the sign-in screen while no "watchLoans" choice is stored,
        // and each way of closing it stores one.
        if (host == null || PreferenceStore.getInstance(context).contains("watchLoans")) {
            host?.finish()
        } else {
            MaterialDialog(context)
                .message(R.string.dialog_message_receive_notifications_for_loans)
                .positiveButton(R.string.ok) {
                    PreferenceStore.getInstance(context).putBoolean("watchLoans", true)
                }
                .negativeButton(R.string.cancel) {
                    it.cancel()
                    PreferenceStore.getInstance(context).putBoolean("watchLoans", false)
                }
                .onDismiss {
                    // Dismissing follows the buttons too: it keeps the answer they stored.
                    if (!PreferenceStore.getInstance(context).contains("watchLoans")) {
                        PreferenceStore.getInstance(context).putBoolean("watchLoans", false)
                    }
                    (context as? Activity)?.finish()
                }
                .show()
        }
    }

    private fun startAuthenticationActivity(context: Context, step: Step) {
        val intent = AuthenticationActivity.createIntent(context, this, step)
        context.startActivity(intent)
    }

    override suspend fun handleRequest(
        context: Context,
        request: AuthenticationService.AuthCallback
    ) {
        // Without user interaction, the browser step fails as cancelled instead of opening an
        // activity.
        if (!allowUserInteraction) {
            request.onError(HttpException.CANCELLED)
            return
        }

        // Suspends until resumeBrowser or cancelPending is called on this instance.
        suspendCancellableCoroutine<Unit> { continuation ->
            browserContinuation = continuation
            startAuthenticationActivity(context, Step.Browser(request))
        }
    }

    override suspend fun requestLogin(
        context: Context,
        form: AuthenticationService.LoginForm
    ): AuthenticationService.Login? {
        // Returning null means no login can be supplied, so the flow never waits on an activity.
        if (!allowUserInteraction) {
            return null
        }

        return suspendCancellableCoroutine { continuation ->
            formContinuation = continuation
            // The first form request goes out with isRetry false; every later call on this
            // instance is flagged as a retry, because formRequested only ever turns true.
            startAuthenticationActivity(context, Step.Login(form, formRequested))
            formRequested = true
        }
    }

    /**
     * Cancelling resumes the suspended handleRequest or requestLogin with a CancellationException,
     * which start reports as CANCELLED.
     */
    fun cancelPending() {
        formContinuation?.cancel()
        formContinuation = null
        browserContinuation?.cancel()
        browserContinuation = null
    }

    fun resumeBrowser() {
        browserContinuation.also { browserContinuation = null }?.resume(Unit)
    }

    fun resumeForm(login: AuthenticationService.Login?) {
        // Clearing the reference makes later calls no-ops, since a continuation can be resumed
        // only once. It is cleared before resuming, because the resumed flow may ask again (a
        // rejected login) before resume returns, and that new request must stay.
        formContinuation.also { formContinuation = null }?.resume(login)
    }
}
