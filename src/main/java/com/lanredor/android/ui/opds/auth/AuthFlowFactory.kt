/*
 * Turns an authentication document and one of its authentication entries into a login flow, or
 * null when the entry's type is not handled or a link the flow needs is missing.
 * createAuthenticationService chooses the flow by the entry's type string. The basic and password
 * flows get a LoginForm built from the document's title, description, labels and links. The
 * implicit flow gets only the document id and the entry's links. Every flow it creates receives
 * the callback and HttpClient given to the constructor.
 */
package com.lanredor.android.ui.opds.auth

import android.webkit.URLUtil
import com.lanredor.android.ui.opds.auth.AuthenticationDocument.Authentication
import com.lanredor.android.ui.opds.auth.AuthenticationService.LoginClient
import com.lanredor.android.ui.opds.auth.AuthenticationService.LoginForm
import org.readium.r2.shared.publication.firstWithRel
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpRequest

class AuthFlowFactory(
    private val callback: LoginClient,
    private val httpClient: HttpClient
) : AuthenticationServiceFactory {
    /**
     * The logo is kept only when its href passes URLUtil.isNetworkUrl, so a relative href gives a
     * null logo. Help links are every document link with a "help" rel and an HTML media type,
     * which may be an empty list.
     */
    private fun buildForm(
        document: AuthenticationDocument,
        authentication: Authentication
    ): LoginForm =
        LoginForm(
            document.title,
            document.description,
            authentication.labels.login,
            authentication.labels.password,
            document.links
                .firstWithRel("logo")
                ?.let { logo -> logo.takeIf { URLUtil.isNetworkUrl(it.href) } },
            document.links.firstWithRel("register"),
            document.links.filter { "help" in it.rels && it.mediaType.isHtml }
        )

    /**
     * Returns null in three cases: an unrecognised type, a basic entry with no unauthorized
     * request and neither a shelf nor a subscriptions link, or an OAuth entry with no
     * "authenticate" link. Each `return null` inside an argument list exits the whole function
     * before any flow is built.
     */
    override fun createAuthenticationService(
        document: AuthenticationDocument,
        authentication: Authentication,
        unauthorizedRequest: HttpRequest?
    ): AuthenticationService? {
        // Used when no unauthorized request is given: the shelf link, else the subscriptions link.
        val defaultRequest =
            document.links.firstWithRel("http://opds-spec.org/shelf")
                ?.let { HttpRequest(it.href) }
                ?: document.links.firstWithRel("http://opds-spec.org/subscriptions")
                    ?.let { HttpRequest(url = it.href) }

        // Types must match these strings exactly. The "refresh" link is optional for both OAuth
        // flows and is passed as null when absent.
        return when (authentication.type) {
            "http://opds-spec.org/auth/basic" ->
                HttpBasicFlow(
                    request = unauthorizedRequest ?: defaultRequest ?: return null,
                    form = buildForm(document, authentication),
                    callback = callback,
                    httpClient = httpClient
                )
            "http://opds-spec.org/auth/oauth/implicit" ->
                OAuthImplicitFlow(
                    documentId = document.id,
                    authenticateUrl = authentication.links.firstWithRel("authenticate")?.href
                        ?: return null,
                    refreshUrl = authentication.links.firstWithRel("refresh")?.href,
                    callback = callback,
                    httpClient = httpClient
                )
            "http://opds-spec.org/auth/oauth/password" ->
                OAuthPasswordFlow(
                    form = buildForm(document, authentication),
                    authenticateUrl = authentication.links.firstWithRel("authenticate")?.href ?: return null,
                    refreshUrl = authentication.links.firstWithRel("refresh")?.href,
                    callback = callback,
                    httpClient = httpClient
                )
            else -> null
        }
    }
}
