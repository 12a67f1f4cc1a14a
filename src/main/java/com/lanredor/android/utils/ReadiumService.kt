/*
 * Wraps Readium's streamer and LCP service behind one process-wide instance that opens publication
 * files, acquires protected publications from license documents and asks the user for LCP
 * passphrases. Every open goes through a single Streamer whose LCP content protection calls back
 * into retrievePassphrase here, which shows a dialog on the current activity and suspends until it
 * answers. Opening a stored publication also writes its license end or status date to the
 * database. getInstance builds the instance lazily and keeps the context of the first call,
 * ignoring later ones.
 */
package com.lanredor.android.utils

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.lanredor.android.R
import com.lanredor.android.app.DeApplication
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.drm.DrmAcquisition
import com.lanredor.android.drm.PassphraseAuthentication
import com.lanredor.android.ui.lcp.LcpPassphraseDialog
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.extensions.readium.expirationDate
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.util.Date
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.joda.time.DateTime
import org.readium.r2.lcp.LcpAuthenticating
import org.readium.r2.lcp.LcpException
import org.readium.r2.lcp.LcpLicense
import org.readium.r2.lcp.LcpService
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.publication.services.protectionError
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.streamer.Streamer

/**
 * A single entry point to use Readium to open, parse and protect publications.
 */
class ReadiumService private constructor(private val context: Context) : LcpAuthenticating {

    /**
     * The LCP service, or null when LCP is not available.
     */
    private val lcpService: LcpService? = LcpService(context)

    /**
     * The single [Streamer] used to open publications, with LCP content protection when available.
     */
    private val streamer =
        Streamer(
            context,
            contentProtections = listOfNotNull(
                lcpService?.contentProtection(authentication = this)
            ),
            httpClient = HttpClient.createHttpClient(context)
        )

    /**
     * Opens and parses an [asset] using the [Streamer], logging the outcome to Crashlytics.
     */
    suspend fun open(
        asset: FileAsset,
        allowUserInteraction: Boolean
    ): Try<Publication, Publication.OpeningException> {
        // Logged before opening so a crash report still names the file and media type if the open
        // itself fails or crashes.
        FirebaseCrashlytics.getInstance()
            .log("Streamer.open(file: File(${asset.file.path}, ${asset.mediaType()}, allowUserInteraction: $allowUserInteraction)")

        // onSuccess and onFailure only log, and the Try is returned unchanged to the caller.
        return streamer
            .open(
                asset,
                allowUserInteraction = allowUserInteraction
            )
            .onSuccess { publication ->
                FirebaseCrashlytics.getInstance()
                    .log("Streamer.open success: title: ${publication.metadata.title}, self link: ${publication.linkWithRel("self")?.href}")
            }
            .onFailure { exception ->
                FirebaseCrashlytics.getInstance()
                    .log("Streamer.open failure: $exception")
            }
    }

    /**
     * Opens the [MPublication] and, on success, updates its stored license status.
     */
    suspend fun open(
        book: MPublication,
        allowUserInteraction: Boolean
    ): Try<Publication, Publication.OpeningException> =
        open(book.asset, allowUserInteraction)
            .also {
                // Only a successful open updates the stored license; a failure is returned without
                // touching the database, and the write finishes before the result is returned.
                if (it.isSuccess) {
                    // getOrThrow cannot throw here because isSuccess was just checked.
                    updateLicenseStatus(book, it.getOrThrow())
                }
            }

    /**
     * Acquires a protected publication from an LCPL file and retrieves its license.
     * Returns null when LCP is not available or the file has no LCP license.
     */
    suspend fun acquirePublicationFromLcpl(
        byteArray: ByteArray,
        hashedPassphrase: String?,
        onProgress: (Double) -> Unit = {}
    ): DrmAcquisition? {
        // Null LCP service means no acquisition is possible, so the method returns null rather
        // than throwing.
        val lcpService = lcpService ?: return null
        // Without a hashed passphrase the dialog-based retrievePassphrase of this class is used
        // directly; otherwise the hash is given to PassphraseAuthentication together with this
        // class.
        val authentication: LcpAuthenticating =
            if (hashedPassphrase == null) this else PassphraseAuthentication(hashedPassphrase, this)

        // A failed acquisition throws its exception here instead of returning null.
        val publicationAcquisition = lcpService.acquirePublication(byteArray, onProgress).getOrThrow()
        // A null result means the downloaded file carries no LCP license and yields null, while a
        // failed retrieval throws; user interaction is allowed, so the passphrase dialog may
        // appear.
        val lcpLicense = lcpService
            .retrieveLicense(publicationAcquisition.localFile, authentication, allowUserInteraction = true)
            ?.getOrThrow()
            ?: return null

        // The license end right becomes a Joda DateTime, or null when the license has no end date.
        return DrmAcquisition(
            publicationAcquisition.localFile.path,
            publicationAcquisition.suggestedFilename,
            lcpLicense.license.rights.end?.let { DateTime(it) }
        )
    }

    override suspend fun retrievePassphrase(
        license: LcpAuthenticating.AuthenticatedLicense,
        reason: LcpAuthenticating.AuthenticationReason,
        allowUserInteraction: Boolean,
        sender: Any?
    ): String? {
        // Without user interaction no dialog can be shown, so no passphrase is offered.
        if (!allowUserInteraction)
            return null

        return suspendCancellableCoroutine { cont ->
            val activity = DeApplication.instance.currentActivity as? FragmentActivity
            if (activity == null) {
                // No screen to ask the user on: give up instead of waiting forever.
                cont.resume(null)
                return@suspendCancellableCoroutine
            }
            val hint = license.hint
            val hintUrl = license.hintLink?.href
            // An error message is shown only when a previously entered passphrase was rejected;
            // the first prompt has none.
            val error =
                when (reason) {
                    LcpAuthenticating.AuthenticationReason.PassphraseNotFound -> null
                    LcpAuthenticating.AuthenticationReason.InvalidPassphrase -> context.getString(R.string.lcp_invalid_passphrase_message)
                }

            // The isActive check drops an answer that arrives after the coroutine was cancelled or
            // already resumed.
            LcpPassphraseDialog(hint, hintUrl, error) { passphrase ->
                if (cont.isActive)
                    cont.resume(passphrase)
            }.show(activity.supportFragmentManager, "LcpAuthenticationDialogFragment")
        }
    }

    /**
     * The publication's expiration date wins; if absent, a date from its LCP status error is used,
     * and with neither nothing is written. For example, a revoked license without an expiration
     * date stores the revocation date.
     */
    private suspend fun updateLicenseStatus(entity: MPublication, publication: Publication) {
        val date = publication.expirationDate
            ?: licenseStatusDate(publication.protectionError)
            ?: return

        CantookDatabase.getInstance(context).publicationDao().updateExpiresTime(entity.id, date)
    }

    /**
     * Any exception that is null or not a license status error gives null, as does a license that
     * has not started yet.
     */
    private fun licenseStatusDate(exception: Exception?): Date? =
        (exception as? LcpException.LicenseStatus)
            ?.let {
                when (it) {
                    is LcpException.LicenseStatus.Cancelled -> it.date
                    is LcpException.LicenseStatus.Expired -> it.end
                    is LcpException.LicenseStatus.NotStarted -> null
                    is LcpException.LicenseStatus.Returned -> it.date
                    is LcpException.LicenseStatus.Revoked -> it.date
                }
            }

    /**
     * Retrieves the license of a protected file.
     */
    suspend fun retrieveLicense(file: File, allowUserInteraction: Boolean): Try<LcpLicense, LcpException>? =
        lcpService?.retrieveLicense(file, this, allowUserInteraction)

    companion object {

        // Volatile makes a finished instance written by one thread visible to others reading it
        // outside the lock.
        @Volatile
        private var instance: ReadiumService? = null

        fun getInstance(context: Context): ReadiumService =
            instance ?: synchronized(this) {
                // Checked again inside the lock so two threads racing past the first check do not
                // build two services.
                instance ?: ReadiumService(context).also {
                    instance = it
                }
            }
    }
}
