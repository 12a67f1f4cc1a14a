package com.lanredor.android.drm

import org.readium.r2.lcp.LcpAuthenticating

/**
 * Gives the hashed passphrase a catalogue provided for a licence; once it is refused, asks
 * [fallback] (the user).
 */
class PassphraseAuthentication(
    private val hashedPassphrase: String,
    private val fallback: LcpAuthenticating,
) : LcpAuthenticating {

    override suspend fun retrievePassphrase(
        license: LcpAuthenticating.AuthenticatedLicense,
        reason: LcpAuthenticating.AuthenticationReason,
        allowUserInteraction: Boolean,
        sender: Any?
    ): String? =
        if (reason == LcpAuthenticating.AuthenticationReason.PassphraseNotFound) hashedPassphrase
        else fallback.retrievePassphrase(license, reason, allowUserInteraction, sender)
}
