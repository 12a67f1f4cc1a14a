/*
 * Stand-in for Readium's MediaType (org.readium.kotlin-toolkit, which no registry serves): the
 * members the app calls, written from its callers.
 */
package org.readium.r2.shared.util.mediatype

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A media type: type, subtype and parameters, compared without case for type and subtype.
 * One media type matches another when either holds the other: same type and subtype, and the
 * parameters of one are all in the other (application/atom+xml;profile=opds-catalog matches
 * application/atom+xml;profile=opds-catalog;kind=navigation).
 */
class MediaType private constructor(
    val type: String,
    val subtype: String,
    val parameters: Map<String, String>,
) {

    private fun contains(other: MediaType): Boolean =
        (type == "*" || type == other.type) && (subtype == "*" || subtype == other.subtype) &&
            parameters.all { (key, value) -> other.parameters[key] == value }

    fun matches(other: MediaType?): Boolean = other != null && (contains(other) || other.contains(this))

    fun matches(other: String?): Boolean = matches(parse(other))

    fun matchesAny(vararg others: MediaType): Boolean = others.any { matches(it) }

    /** The usual extension of a file of this type ("epub"); null for a type without one. */
    val fileExtension: String?
        get() = EXTENSIONS.entries.firstOrNull { (_, mediaType) -> mediaType.matches(this) }?.key ?: "json".takeIf { isJson }

    val isHtml: Boolean get() = matchesAny(HTML, XHTML)

    val isJson: Boolean get() = subtype == "json" || subtype.endsWith("+json")

    val isOpds: Boolean get() = matchesAny(OPDS1, OPDS1_ENTRY, OPDS2, OPDS2_PUBLICATION, OPDS_AUTHENTICATION)

    /** A Readium Web Publication Manifest: audiobook, comic or web publication. */
    val isRwpm: Boolean get() = matchesAny(READIUM_AUDIOBOOK_MANIFEST, DIVINA_MANIFEST, READIUM_WEBPUB_MANIFEST)

    val isPublication: Boolean
        get() = isRwpm || matchesAny(
            READIUM_AUDIOBOOK, READIUM_WEBPUB, DIVINA, EPUB, PDF, CBZ, ZAB, LPF,
            LCP_PROTECTED_AUDIOBOOK, LCP_PROTECTED_PDF,
        )

    /** The name of a known format ("EPUB", "PDF", ...); null for others. */
    val name: String? get() = NAMES[canonical()]

    private fun canonical(): MediaType = KNOWN.firstOrNull { it.type == type && it.subtype == subtype } ?: this

    /** The registered form of this media type: a known type without the parameters it was given. */
    suspend fun canonicalMediaType(): MediaType = canonical()

    override fun equals(other: Any?): Boolean =
        other is MediaType && type == other.type && subtype == other.subtype && parameters == other.parameters

    override fun hashCode(): Int = toString().hashCode()

    override fun toString(): String =
        "$type/$subtype" + parameters.entries.joinToString("") { ";${it.key}=${it.value}" }

    companion object {

        /** Reads "type/subtype;key=value;..."; null when there is no type and subtype. */
        fun parse(string: String?): MediaType? {
            val parts = string?.split(";")?.map { it.trim() } ?: return null
            val names = parts[0].lowercase().split("/")
            if (names.size != 2 || names.any { it.isEmpty() }) return null
            val parameters = parts.drop(1)
                .map { it.split("=", limit = 2) }
                .filter { it.size == 2 }
                .associate { (key, value) -> key.trim().lowercase() to value.trim().trim('"') }
            return MediaType(names[0], names[1], parameters)
        }

        /**
         * The media type of a file, from its content, else the media types and extensions it is
         * said to have, else its own extension; null when none tells.
         */
        suspend fun ofFile(file: File, mediaType: String? = null, fileExtension: String? = null): MediaType? =
            withContext(Dispatchers.IO) {
                sniffContent(file)
                    ?: parse(mediaType)?.takeUnless { it == BINARY }
                    ?: listOfNotNull(fileExtension, file.extension).firstNotNullOfOrNull { EXTENSIONS[it.lowercase()] }
            }

        suspend fun ofFile(path: String, mediaType: String? = null, fileExtension: String? = null): MediaType? =
            ofFile(File(path), mediaType, fileExtension)

        private fun of(string: String): MediaType = parse(string)!!

        val ACSM = of("application/vnd.adobe.adept+xml")
        val BINARY = of("application/octet-stream")
        val CBZ = of("application/vnd.comicbook+zip")
        val DIVINA = of("application/divina+zip")
        val DIVINA_MANIFEST = of("application/divina+json")
        val EPUB = of("application/epub+zip")
        val HTML = of("text/html")
        val JSON = of("application/json")
        val LCP_LICENSE_DOCUMENT = of("application/vnd.readium.lcp.license.v1.0+json")
        val LCP_PROTECTED_AUDIOBOOK = of("application/audiobook+lcp")
        val LCP_PROTECTED_PDF = of("application/pdf+lcp")
        val LPF = of("application/lpf+zip")
        val OPDS1 = of("application/atom+xml;profile=opds-catalog")
        val OPDS1_ENTRY = of("application/atom+xml;type=entry;profile=opds-catalog")
        val OPDS2 = of("application/opds+json")
        val OPDS2_PUBLICATION = of("application/opds-publication+json")
        val OPDS_AUTHENTICATION = of("application/opds-authentication+json")
        val PDF = of("application/pdf")
        val READIUM_AUDIOBOOK = of("application/audiobook+zip")
        val READIUM_AUDIOBOOK_MANIFEST = of("application/audiobook+json")
        val READIUM_WEBPUB = of("application/webpub+zip")
        val READIUM_WEBPUB_MANIFEST = of("application/webpub+json")
        val XHTML = of("application/xhtml+xml")
        val ZAB = of("application/x.readium.zab+zip")

        private val KNOWN: List<MediaType> by lazy {
            listOf(ACSM, CBZ, DIVINA, DIVINA_MANIFEST, EPUB, HTML, LCP_LICENSE_DOCUMENT, LCP_PROTECTED_AUDIOBOOK, LCP_PROTECTED_PDF,
                LPF, PDF, READIUM_AUDIOBOOK, READIUM_AUDIOBOOK_MANIFEST, READIUM_WEBPUB, READIUM_WEBPUB_MANIFEST, ZAB)
        }

        private val NAMES: Map<MediaType, String> by lazy {
            mapOf(CBZ to "CBZ", DIVINA to "Divina", EPUB to "EPUB", LPF to "LPF", PDF to "PDF", READIUM_AUDIOBOOK to "Audiobook",
                READIUM_WEBPUB to "Web Publication", ZAB to "ZAB")
        }
    }
}
