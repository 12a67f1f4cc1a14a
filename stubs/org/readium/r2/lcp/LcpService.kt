/*
 * Stand-in for Readium LCP's service (org.readium.kotlin-toolkit, which no registry serves): the
 * members the app calls, written from its callers. It does the real work around a licence (reads
 * it, downloads the publication it gives and puts the licence in the package, asks the user for
 * the passphrase), but it holds no LCP engine: no passphrase unlocks a licence, so every licence is
 * refused (LcpException.LicenseNotUnlocked) and protected publications stay locked.
 */
package org.readium.r2.lcp

import android.content.Context
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.readium.r2.lcp.license.model.LicenseDocument
import org.readium.r2.shared.fetcher.Fetcher
import org.readium.r2.shared.publication.ContentProtection
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.http.HttpRequest
import org.readium.r2.shared.util.mediatype.MediaType

interface LcpService {

    /** The publication a licence gives, downloaded with the licence put in it. */
    class AcquiredPublication(val localFile: File, val suggestedFilename: String)

    suspend fun acquirePublication(lcpl: ByteArray, onProgress: (Double) -> Unit = {}): Try<AcquiredPublication, LcpException>

    /** The licence of a protected [file], once its passphrase unlocks it; null when the file has no licence. */
    suspend fun retrieveLicense(file: File, authentication: LcpAuthenticating, allowUserInteraction: Boolean, sender: Any? = null): Try<LcpLicense, LcpException>?

    /** The content protection that opens LCP publications for the Streamer. */
    fun contentProtection(authentication: LcpAuthenticating): ContentProtection

    companion object {
        operator fun invoke(context: Context): LcpService? = RefusingLcpService(context.cacheDir)
    }
}

private class RefusingLcpService(private val directory: File) : LcpService {

    override suspend fun acquirePublication(lcpl: ByteArray, onProgress: (Double) -> Unit): Try<LcpService.AcquiredPublication, LcpException> =
        withContext(Dispatchers.IO) {
            val license = try {
                LicenseDocument(JSONObject(String(lcpl)))
            } catch (e: Exception) {
                return@withContext Try.failure(LcpException.Parsing(e))
            }
            val link = license.link("publication") ?: return@withContext Try.failure(LcpException.Parsing())
            val download = File.createTempFile("lcp", ".download", directory)
            val response = DefaultHttpClient().stream(HttpRequest(link.href)).getOrElse {
                return@withContext Try.failure(LcpException.Network(it))
            }
            response.body.use { input -> download.outputStream().use { input.copyTo(it) } }
            onProgress(1.0)
            val extension = link.mediaType.takeUnless { it == MediaType.BINARY }?.fileExtension ?: "epub"
            val file = File(directory, "${license.id}.$extension")
            // The licence goes into the package, where the Streamer finds it.
            ZipFile(download).use { zip ->
                ZipOutputStream(file.outputStream()).use { out ->
                    zip.entries().asSequence().filterNot { it.name == "META-INF/license.lcpl" }.forEach { entry ->
                        out.putNextEntry(ZipEntry(entry.name))
                        zip.getInputStream(entry).use { it.copyTo(out) }
                    }
                    out.putNextEntry(ZipEntry("META-INF/license.lcpl"))
                    out.write(lcpl)
                }
            }
            download.delete()
            Try.success(LcpService.AcquiredPublication(file, file.name))
        }

    override suspend fun retrieveLicense(file: File, authentication: LcpAuthenticating, allowUserInteraction: Boolean, sender: Any?): Try<LcpLicense, LcpException>? {
        val document = readLicense(file) ?: return null
        val license = LcpAuthenticating.AuthenticatedLicense(document)
        var reason = LcpAuthenticating.AuthenticationReason.PassphraseNotFound
        // Each passphrase given is refused, until none is given.
        while (authentication.retrievePassphrase(license, reason, allowUserInteraction, sender) != null) {
            reason = LcpAuthenticating.AuthenticationReason.InvalidPassphrase
        }
        return Try.failure(LcpException.LicenseNotUnlocked())
    }

    private suspend fun readLicense(file: File): LicenseDocument? = withContext(Dispatchers.IO) {
        try {
            val text = if (file.extension == "lcpl") file.readText() else ZipFile(file).use { zip ->
                ContentProtection.Scheme.Lcp.licensePaths.firstNotNullOfOrNull { zip.getEntry(it) }
                    ?.let { entry -> zip.getInputStream(entry).use { String(it.readBytes()) } }
            }
            text?.let { LicenseDocument(JSONObject(it)) }
        } catch (e: Exception) {
            null
        }
    }

    override fun contentProtection(authentication: LcpAuthenticating): ContentProtection = object : ContentProtection {
        override val scheme = ContentProtection.Scheme.Lcp

        override suspend fun open(asset: FileAsset, fetcher: Fetcher, allowUserInteraction: Boolean, sender: Any?) =
            Try.success(
                ContentProtection.ProtectedAsset(
                    fetcher, retrieveLicense(asset.file, authentication, allowUserInteraction, sender)?.exceptionOrNull(),
                )
            )
    }
}
