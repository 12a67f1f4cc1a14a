/*
 * Stand-in for Readium's media type sniffers (org.readium.kotlin-toolkit, which no registry
 * serves): tells a publication file's format from its content, for MediaType.ofFile.
 */
package org.readium.r2.shared.util.mediatype

import java.io.File
import java.util.zip.ZipFile
import org.json.JSONObject

/** Files of known extensions, for MediaType.ofFile and MediaType.fileExtension. */
internal val EXTENSIONS: Map<String, MediaType> by lazy {
    mapOf(
        "epub" to MediaType.EPUB, "pdf" to MediaType.PDF, "audiobook" to MediaType.READIUM_AUDIOBOOK,
        "json" to MediaType.READIUM_WEBPUB_MANIFEST, "webpub" to MediaType.READIUM_WEBPUB,
        "lcpl" to MediaType.LCP_LICENSE_DOCUMENT, "lcpdf" to MediaType.LCP_PROTECTED_PDF,
        "lcpa" to MediaType.LCP_PROTECTED_AUDIOBOOK, "zab" to MediaType.ZAB, "cbz" to MediaType.CBZ,
        "divina" to MediaType.DIVINA, "lpf" to MediaType.LPF, "html" to MediaType.HTML,
        "txt" to MediaType.parse("text/plain")!!,
    )
}

/** The format the file's content shows: a PDF, a ZIP package by its entries, or a JSON document. */
internal fun sniffContent(file: File): MediaType? {
    if (!file.isFile) return null
    val head = file.inputStream().use { input -> ByteArray(8).let { String(it, 0, input.read(it).coerceAtLeast(0), Charsets.ISO_8859_1) } }
    return when {
        head.startsWith("%PDF") -> MediaType.PDF
        head.startsWith("PK\u0003\u0004") -> try { ZipFile(file).use { sniffPackage(it) } } catch (e: Exception) { null }
        head.trimStart().startsWith("{") -> try { sniffJson(JSONObject(file.readText())) } catch (e: Exception) { null }
        else -> null
    }
}

private fun sniffPackage(zip: ZipFile): MediaType? {
    val names = zip.entries().asSequence().filterNot { it.isDirectory }.map { it.name }.toList()
    fun text(name: String) = zip.getEntry(name)?.let { entry -> zip.getInputStream(entry).use { String(it.readBytes()) } }
    val lcp = "license.lcpl" in names || "META-INF/license.lcpl" in names
    if (text("mimetype")?.trim() == MediaType.EPUB.toString()) return MediaType.EPUB
    text("manifest.json")?.let { JSONObject(it) }?.let { manifest ->
        val types = readingOrderTypes(manifest)
        return when {
            // A package whose reading order is only PDF and which has no license gives null in
            // this stub, while Readium's sniffer takes it as a Readium Web Publication.
            types.isNotEmpty() && types.all { it.subtype == "pdf" } -> if (lcp) MediaType.LCP_PROTECTED_PDF else null
            // Divina manifests are never told apart here and fall to READIUM_WEBPUB, unlike
            // Readium, which returns DIVINA for a manifest that conforms to the Divina profile.
            isAudiobook(manifest, types) -> if (lcp) MediaType.LCP_PROTECTED_AUDIOBOOK else MediaType.READIUM_AUDIOBOOK
            else -> MediaType.READIUM_WEBPUB
        }
    }
    val extensions = names.filterNot { it.startsWith(".") || it.startsWith("__MACOSX") }.map { it.substringAfterLast('.').lowercase() }
    return when {
        extensions.isEmpty() -> null
        extensions.all { it in setOf("jpg", "jpeg", "png", "gif", "webp", "xml", "txt", "acbf") } -> MediaType.CBZ
        extensions.all { it in setOf("mp3", "m4a", "aac", "ogg", "opus", "wav", "flac", "m3u", "m3u8", "pls", "txt", "xml", "jpg", "png") } -> MediaType.ZAB
        else -> null
    }
}

private fun sniffJson(json: JSONObject): MediaType? = when {
    json.has("provider") && json.has("encryption") && json.has("links") -> MediaType.LCP_LICENSE_DOCUMENT
    json.optJSONObject("metadata") != null && json.has("readingOrder") ->
        if (isAudiobook(json, readingOrderTypes(json))) MediaType.READIUM_AUDIOBOOK_MANIFEST else MediaType.READIUM_WEBPUB_MANIFEST
    else -> null
}

private fun readingOrderTypes(manifest: JSONObject): List<MediaType> = manifest.optJSONArray("readingOrder")
    ?.let { links -> (0 until links.length()).mapNotNull { MediaType.parse(links.optJSONObject(it)?.optString("type")) } }
    .orEmpty()

private fun isAudiobook(manifest: JSONObject, types: List<MediaType>): Boolean =
    manifest.optJSONObject("metadata")?.optString("@type") == "http://schema.org/Audiobook" ||
        manifest.optString("conformsTo").contains("audiobook") ||
        (types.isNotEmpty() && types.all { it.type == "audio" })
