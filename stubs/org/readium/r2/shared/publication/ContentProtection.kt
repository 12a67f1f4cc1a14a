/*
 * Stand-in for Readium's ContentProtection (org.readium.kotlin-toolkit, which no registry serves):
 * the members the app calls, written from its callers. A DRM scheme that may unlock a protected
 * publication for the Streamer.
 */
package org.readium.r2.shared.publication

import org.readium.r2.shared.UserException
import org.readium.r2.shared.fetcher.Fetcher
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.util.Try

interface ContentProtection {

    /** The scheme of this protection. */
    val scheme: Scheme

    /**
     * Opens [asset], protected with [scheme]: its resources, and why it stays locked (null once
     * unlocked).
     */
    suspend fun open(asset: FileAsset, fetcher: Fetcher, allowUserInteraction: Boolean, sender: Any?): Try<ProtectedAsset, Publication.OpeningException>

    class ProtectedAsset(val fetcher: Fetcher, val error: UserException?)

    /** A DRM scheme, and the file of its licence in a package. */
    enum class Scheme(val displayName: String, val licensePaths: List<String>) {
        Lcp("Readium LCP", listOf("META-INF/license.lcpl", "license.lcpl")),
        Adept("Adobe ADEPT", listOf("META-INF/rights.xml")),
    }

    sealed class Exception(message: String) : UserException(message) {
        /** No protection of the app unlocks the scheme. */
        class SchemeNotSupported(val scheme: Scheme?, name: String?) :
            Exception("This publication is protected with ${name ?: "a DRM"}, which this app cannot open.")
    }
}
