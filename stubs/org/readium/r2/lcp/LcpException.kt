/*
 * Stand-in for Readium LCP's errors (org.readium.kotlin-toolkit, which no registry serves): the
 * members the app calls, written from its callers.
 */
package org.readium.r2.lcp

import java.util.Date
import org.readium.r2.shared.UserException

sealed class LcpException(message: String, cause: Throwable? = null) : UserException(message, cause) {

    /** The licence document can't be read. */
    class Parsing(cause: Throwable? = null) : LcpException("The LCP licence is not valid.", cause)

    /** The publication the licence gives could not be downloaded. */
    class Network(cause: Throwable? = null) : LcpException("The protected publication could not be downloaded.", cause)

    /** The licence was not unlocked: this app holds no LCP engine, so no passphrase opens it. */
    class LicenseNotUnlocked : LcpException("This book is protected with Readium LCP, which this app cannot unlock.")

    /** The licence is no longer (or not yet) in force. */
    sealed class LicenseStatus(message: String) : LcpException(message) {
        class Cancelled(val date: Date) : LicenseStatus("The licence was cancelled.")
        class Returned(val date: Date) : LicenseStatus("The licence was returned.")
        class NotStarted(val start: Date) : LicenseStatus("The licence is not in force yet.")
        class Expired(val end: Date) : LicenseStatus("The licence has expired.")
        class Revoked(val date: Date, val devicesCount: Int) : LicenseStatus("The licence was revoked.")
    }
}
