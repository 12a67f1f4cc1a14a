/*
 * Stand-in for Readium's Streamer (org.readium.kotlin-toolkit, which no registry serves): the
 * members the app calls, written from its callers. Opens a publication file: unlocks it through a
 * content protection when it is protected, then reads it with the parser of its format (EPUB, PDF,
 * Readium Web Publication and audiobook, packaged or as a manifest).
 */
package org.readium.r2.streamer

import android.content.Context
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.readium.r2.shared.fetcher.Fetcher
import org.readium.r2.shared.publication.ContentProtection
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.mediatype.MediaType
import org.readium.r2.streamer.parser.epub.EpubParser
import org.readium.r2.streamer.parser.pdf.PdfParser

/**
 * The httpClient argument is ignored in this stub, while Readium's Streamer passes it to its
 * parsers to fetch the remote resources of web publications.
 */
class Streamer(
    context: Context,
    private val contentProtections: List<ContentProtection> = emptyList(),
    httpClient: HttpClient? = null,
) {

    suspend fun open(
        asset: FileAsset,
        allowUserInteraction: Boolean,
        sender: Any? = null,
    ): Try<Publication, Publication.OpeningException> = withContext(Dispatchers.IO) {
        val file = asset.file
        if (!file.isFile) return@withContext Try.failure(Publication.OpeningException.NotFound())
        val mediaType = asset.mediaType()
        val packaged = isZip(file)
        var fetcher: Fetcher = if (packaged) Fetcher.ZipFetcher(file) else Fetcher.FileFetcher("/" + file.name, file)

        // A protected package is opened by the protection of its scheme, or stays locked; a damaged one is not read.
        val scheme = if (packaged) runCatching { ZipFile(file).use { zip -> ContentProtection.Scheme.entries.firstOrNull { scheme -> scheme.licensePaths.any { zip.getEntry(it) != null } } } }
            .getOrElse { return@withContext Try.failure(Publication.OpeningException.ParsingFailed(it)) } else null
        var lockError: org.readium.r2.shared.UserException? = null
        if (scheme != null) {
            val protection = contentProtections.firstOrNull { it.scheme == scheme }
            if (protection == null) {
                lockError = ContentProtection.Exception.SchemeNotSupported(scheme, scheme.displayName)
            } else {
                val protectedAsset = protection.open(asset, fetcher, allowUserInteraction, sender)
                    .getOrElse { return@withContext Try.failure(it) }
                fetcher = protectedAsset.fetcher
                lockError = protectedAsset.error
            }
        }

        try {
            val (manifest, type) = when {
                mediaType.matches(MediaType.EPUB) -> EpubParser.parse(fetcher)
                mediaType.matches(MediaType.PDF) -> PdfParser.parse(file, "/" + file.name)
                // CBZ, ZAB and Divina files reach the UnsupportedFormat branch in this stub,
                // whereas Readium's Streamer opens them with its default image, audio and Readium
                // Web Publication parsers.
                mediaType.matchesAny(MediaType.READIUM_AUDIOBOOK, MediaType.LCP_PROTECTED_AUDIOBOOK, MediaType.LCP_PROTECTED_PDF, MediaType.READIUM_WEBPUB) ->
                    readManifest(fetcher.get(org.readium.r2.shared.publication.Link("/manifest.json")).read().getOrThrow())
                mediaType.isRwpm -> readManifest(file.readBytes())
                else -> return@withContext Try.failure(Publication.OpeningException.UnsupportedFormat())
            }
            Try.success(Publication(manifest, fetcher, type, lockError))
        } catch (e: Exception) {
            Try.failure(Publication.OpeningException.ParsingFailed(e))
        }
    }

    private fun readManifest(bytes: ByteArray): Pair<Manifest, Publication.TYPE> {
        val manifest = Manifest.fromJSON(JSONObject(String(bytes))) ?: throw IllegalArgumentException("No metadata in the manifest")
        val audio = manifest.readingOrder.isNotEmpty() && manifest.readingOrder.all { it.mediaType.type == "audio" }
        return manifest to if (audio) Publication.TYPE.AUDIO else Publication.TYPE.WEBPUB
    }

    private fun isZip(file: File): Boolean =
        file.inputStream().use { input -> ByteArray(4).let { input.read(it) == 4 && String(it, Charsets.ISO_8859_1) == "PK\u0003\u0004" } }
}
