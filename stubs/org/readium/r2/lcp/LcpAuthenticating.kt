/*
 * Stand-in for Readium LCP's authentication (org.readium.kotlin-toolkit, which no registry serves):
 * the members the app calls, written from its callers. Asks for the passphrase of a licence.
 */
package org.readium.r2.lcp

import org.readium.r2.lcp.license.model.LicenseDocument
import org.readium.r2.shared.publication.Link

interface LcpAuthenticating {

    /** The passphrase for [license], or null to give up. */
    suspend fun retrievePassphrase(
        license: AuthenticatedLicense,
        reason: AuthenticationReason,
        allowUserInteraction: Boolean,
        sender: Any? = null,
    ): String?

    enum class AuthenticationReason { PassphraseNotFound, InvalidPassphrase }

    /** What the licence tells the user about its passphrase. */
    class AuthenticatedLicense(val document: LicenseDocument) {
        val hint: String get() = document.hint
        val hintLink: Link? get() = document.link("hint")
    }
}
