/*
 * Stand-in for Readium's Publication, Manifest, Metadata, Contributor, Subject and
 * PublicationCollection (org.readium.kotlin-toolkit, which no registry serves): the members the app
 * calls for catalogue entries, written from its callers. All are read from a manifest's JSON form
 * (OPDS 2 / Readium Web Publication Manifest); OPDS 1 entries are turned into that form first.
 */
package org.readium.r2.shared.publication

import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.UserException
import org.readium.r2.shared.extensions.toMap
import org.readium.r2.shared.fetcher.Fetcher
import org.readium.r2.shared.fetcher.Resource

/** A publication as a catalogue describes it. */
class Publication(private val manifest: Manifest) {

    val metadata: Metadata get() = manifest.metadata
    val links: List<Link> get() = manifest.links
    val readingOrder: List<Link> get() = manifest.readingOrder
    val tableOfContents: List<Link> get() = manifest.tableOfContents
    val subcollections: Map<String, List<PublicationCollection>> get() = manifest.subcollections

    /** The manifest's JSON text. */
    val jsonManifest: String get() = manifest.json.toString()

    /** The user settings the publication locks: none for a reflowable EPUB. */
    val userSettingsUIPreset: MutableMap<org.readium.r2.shared.ReadiumCSSName, Boolean> = mutableMapOf()

    fun linkWithRel(rel: String): Link? = links.firstWithRel(rel)

    /** The kind of publication its manifest describes: an audiobook, a comic (DiViNa) or a web publication. */
    val type: TYPE
        get() = when {
            parsedType != null -> parsedType!!
            metadata.type == "http://schema.org/Audiobook" || readingOrder.isNotEmpty() && readingOrder.all { it.type.orEmpty().startsWith("audio/") } -> TYPE.AUDIO
            readingOrder.isNotEmpty() && readingOrder.all { it.type.orEmpty().startsWith("image/") } -> TYPE.DiViNa
            else -> TYPE.WEBPUB
        }

    enum class TYPE { EPUB, CBZ, FXL, WEBPUB, AUDIO, DiViNa }

    fun linksWithRel(rel: String): List<Link> = links.filter { it.rels.contains(rel) }

    /** Reads the resources of an opened publication; a catalogue entry has none. */
    internal var fetcher: Fetcher = Fetcher.EmptyFetcher

    /** The positions once counted (services.positionsByReadingOrder). */
    internal var positionsCache: List<List<Locator>>? = null

    /** Why a protected publication stays locked (read as services.protectionError). */
    internal var lockError: UserException? = null

    /** A publication opened from its file: its resources are read through [fetcher]. */
    constructor(manifest: Manifest, fetcher: Fetcher, type: TYPE, lockError: UserException? = null) : this(manifest) {
        this.fetcher = fetcher
        this.parsedType = type
        this.lockError = lockError
    }

    /** The kind of publication, as the parser that opened its file found it (an EPUB). */
    private var parsedType: TYPE? = null

    val resources: List<Link> get() = subcollections["resources"].orEmpty().flatMap { it.links }

    /** The resource at [link]'s href in the publication's container. */
    fun get(link: Link): Resource = fetcher.get(link)

    /** Releases the publication's container: the fetchers here open their file only while they read it. */
    fun close() {}

    /** Why a file could not be opened as a publication. */
    sealed class OpeningException(message: String, cause: Throwable? = null) : UserException(message, cause) {
        class UnsupportedFormat(cause: Throwable? = null) : OpeningException("This file is not a publication this app can open.", cause)
        class NotFound(cause: Throwable? = null) : OpeningException("The file was not found.", cause)
        class ParsingFailed(cause: Throwable? = null) : OpeningException("The publication could not be read.", cause)
        class Forbidden(cause: Throwable? = null) : OpeningException("You are not allowed to open this publication.", cause)
    }
}

class Manifest private constructor(internal val json: JSONObject) {

    val metadata = Metadata(json.getJSONObject("metadata"))
    val links = Link.fromJSONArray(json.optJSONArray("links"))
    val readingOrder = Link.fromJSONArray(json.optJSONArray("readingOrder"))
    val tableOfContents = Link.fromJSONArray(json.optJSONArray("toc"))

    /** The other members holding links (images, catalogs, ...), by name. */
    val subcollections: Map<String, List<PublicationCollection>> = json.keys().asSequence()
        .filter { it !in setOf("@context", "metadata", "links", "readingOrder", "toc") }
        .associateWith { PublicationCollection.fromJSON(json.get(it)) }
        .filterValues { it.isNotEmpty() }

    companion object {
        /** Null without a "metadata" object. */
        fun fromJSON(json: JSONObject?): Manifest? =
            json?.takeIf { it.optJSONObject("metadata") != null }?.let { Manifest(it) }
    }
}

/**
 * A group of links with its own metadata. A JSON array of links is one collection; an object, or
 * each object of an array of objects, with "links" is one collection.
 */
class PublicationCollection(val metadata: Map<String, Any>, val links: List<Link>) {

    companion object {
        internal fun fromJSON(json: Any?): List<PublicationCollection> = when {
            json is JSONObject && json.has("links") ->
                listOf(PublicationCollection(json.optJSONObject("metadata")?.toMap() ?: emptyMap(), Link.fromJSONArray(json.optJSONArray("links"))))
            json is JSONArray && (0 until json.length()).all { json.optJSONObject(it)?.has("href") == true } ->
                listOf(PublicationCollection(emptyMap(), Link.fromJSONArray(json))).filter { it.links.isNotEmpty() }
            json is JSONArray -> (0 until json.length()).flatMap { fromJSON(json.opt(it)) }
            else -> emptyList()
        }
    }
}

class Metadata(json: JSONObject) {

    val identifier: String? = json.optString("identifier").ifEmpty { null }
    val title: String = localizedString(json.opt("title")) ?: ""
    val type: String? = json.optString("@type").ifEmpty { null }
    val description: String? = json.optString("description").ifEmpty { null }
    val languages: List<String> = strings(json.opt("language"))
    val authors: List<Contributor> = Contributor.fromJSONArray(json.opt("author"))
    val publishers: List<Contributor> = Contributor.fromJSONArray(json.opt("publisher"))
    val subjects: List<Subject> = Subject.fromJSONArray(json.opt("subject"))
    val numberOfPages: Int? = json.optInt("numberOfPages").takeIf { it > 0 }
    val duration: Double? = json.optDouble("duration").takeIf { it > 0 }

    /** The collections the publication belongs to (series, ...), by kind. */
    val belongsTo: Map<String, List<Contributor>> = json.optJSONObject("belongsTo")
        ?.let { belongsTo -> belongsTo.keys().asSequence().associateWith { Contributor.fromJSONArray(belongsTo.get(it)) } }
        ?: emptyMap()
    val belongsToSeries: List<Contributor> get() = belongsTo["series"].orEmpty()

    /** The members not read above, as maps, lists and values. */
    val otherMetadata: Map<String, Any> = json.toMap() - setOf(
        "identifier", "title", "@type", "description", "language", "author", "publisher", "subject",
        "numberOfPages", "duration", "belongsTo",
    )

    operator fun get(key: String): Any? = otherMetadata[key]

    init {
        // Authors and series keep their identifier and sort key.
        fun readIdentifiers(contributors: List<Contributor>, source: Any?) =
            contributors.zip(contributorObjects(source)) { contributor, jsonContributor ->
                (jsonContributor as? JSONObject)?.let {
                    contributor.identifier = it.optString("identifier").ifEmpty { null }
                    contributor.sortAs = it.optString("sortAs").ifEmpty { null }
                }
            }
        readIdentifiers(authors, json.opt("author"))
        belongsTo.forEach { (kind, contributors) -> readIdentifiers(contributors, json.optJSONObject("belongsTo")?.opt(kind)) }
    }
}

/** A person or body (author, publisher, series), with the links to its other works. */
class Contributor(val name: String, val links: List<Link> = emptyList(), val position: Double? = null) {

    companion object {
        /** Reads a name, an object with "name" and "links", or an array of these. */
        fun fromJSONArray(json: Any?): List<Contributor> = when (json) {
            is JSONArray -> (0 until json.length()).flatMap { fromJSONArray(json.get(it)) }
            is JSONObject -> localizedString(json.opt("name"))
                ?.let { listOf(Contributor(it, Link.fromJSONArray(json.optJSONArray("links")), json.optDouble("position").takeIf { p -> !p.isNaN() })) }.orEmpty()
            is String -> listOf(Contributor(json))
            else -> emptyList()
        }
    }

    /** The contributor's identifier and sort key, read with its metadata (not set for a bare name). */
    var identifier: String? = null
        internal set
    var sortAs: String? = null
        internal set
}

class Subject(
    val name: String,
    val links: List<Link> = emptyList(),
    val sortAs: String? = null,
    val scheme: String? = null,
    val code: String? = null,
) {

    companion object {
        internal fun fromJSONArray(json: Any?): List<Subject> =
            Contributor.fromJSONArray(json).zip(contributorObjects(json)) { subject, source ->
                val jsonSubject = source as? JSONObject
                Subject(
                    subject.name, subject.links, jsonSubject?.optString("sortAs")?.ifEmpty { null },
                    jsonSubject?.optString("scheme")?.ifEmpty { null }, jsonSubject?.optString("code")?.ifEmpty { null },
                )
            }
    }
}

/** The JSON form of each contributor [Contributor.fromJSONArray] reads, in the same order. */
private fun contributorObjects(json: Any?): List<Any> = when (json) {
    is JSONArray -> (0 until json.length()).flatMap { contributorObjects(json.get(it)) }
    is JSONObject -> if (localizedString(json.opt("name")) != null) listOf(json) else emptyList()
    is String -> listOf(json)
    else -> emptyList()
}

/** A string, or the first value of a map of translations. */
private fun localizedString(json: Any?): String? = when (json) {
    is String -> json
    is JSONObject -> json.keys().asSequence().firstOrNull()?.let { json.optString(it) }
    else -> null
}

private fun strings(json: Any?): List<String> = when (json) {
    is String -> listOf(json)
    is JSONArray -> (0 until json.length()).mapNotNull { json.opt(it) as? String }
    else -> emptyList()
}
