/*
 * Builds an AuthenticationService from one authentication entry and the unauthorized request, if
 * there is one; it returns null when it cannot build one.
 */
package com.lanredor.android.ui.opds.auth

import org.readium.r2.shared.util.http.HttpRequest

interface AuthenticationServiceFactory {

    fun createAuthenticationService(
        document: AuthenticationDocument,
        authentication: AuthenticationDocument.Authentication,
        unauthorizedRequest: HttpRequest?
    ): AuthenticationService?

}
