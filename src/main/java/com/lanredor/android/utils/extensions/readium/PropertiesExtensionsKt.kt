/*
 * Reads two publication Properties entries: a cancellable flag nested under actions, and a Base64
 * hashed passphrase re-encoded as lowercase hex.
 */
package com.lanredor.android.utils.extensions.readium

import android.util.Base64
import org.readium.r2.shared.publication.Properties

val Properties.isCancellable: Boolean
    get() = (get("actions") as? Map<*, *>)?.get("cancellable") as? Boolean ?: false

fun Properties.lcpHashedPassphraseHex(): String? {
    return (get("lcp_hashed_passphrase") as? String)?.let {
        Base64.decode(it, Base64.DEFAULT).map { String.format("%02x", it) }.joinToString("")
    }
}
