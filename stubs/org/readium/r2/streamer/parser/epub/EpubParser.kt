/*
 * Stand-in for Readium's EPUB parser (org.readium.kotlin-toolkit, which no registry serves): reads
 * an EPUB container as the app's callers need it. META-INF/container.xml names the package
 * document (OPF); from it come the metadata (identifier, title, authors, subjects, languages,
 * publisher, description, series), the cover, the reading order (spine) and the other resources;
 * the table of contents comes from the navigation document (EPUB 3), else the NCX (EPUB 2).
 * The result is a Readium Web Publication Manifest, whose hrefs are paths in the container.
 */
package org.readium.r2.streamer.parser.epub

import java.io.ByteArrayInputStream
import java.net.URI
import javax.xml.parsers.DocumentBuilderFactory
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.fetcher.Fetcher
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Publication
import org.w3c.dom.Document
import org.w3c.dom.Element

object EpubParser {

    private const val OPF = "http://www.idpf.org/2007/opf"
    private const val DC = "http://purl.org/dc/elements/1.1/"
    private const val OPS = "http://www.idpf.org/2007/ops"
    private const val NCX = "http://www.daisy.org/z3986/2005/ncx/"

    /**
     * META-INF/encryption.xml is not read in this stub, so no link carries encryption properties,
     * unlike Readium's EPUB parser, which adds them to the encrypted resources' links from that
     * file.
     */
    suspend fun parse(fetcher: Fetcher): Pair<Manifest, Publication.TYPE> {
        val container = read(fetcher, "/META-INF/container.xml")
        val opfPath = "/" + container.elements("rootfile").first().getAttribute("full-path").removePrefix("/")
        val opf = read(fetcher, opfPath)
        val packageElement = opf.documentElement

        val metadataElement = opf.elements("metadata", OPF).first()
        val metas = metadataElement.children("meta", OPF)
        // EPUB 3 refinements: <meta refines="#id" property="...">value</meta>
        fun refinement(id: String, property: String): String? =
            metas.firstOrNull { it.getAttribute("refines") == "#$id" && it.getAttribute("property") == property }?.textContent?.trim()
        fun named(name: String): String? = metas.firstOrNull { it.getAttribute("name") == name }?.getAttribute("content")

        val metadata = JSONObject()
        val identifiers = metadataElement.children("identifier", DC)
        (identifiers.firstOrNull { it.getAttribute("id") == packageElement.getAttribute("unique-identifier") } ?: identifiers.firstOrNull())
            ?.let { metadata.put("identifier", it.textContent.trim()) }
        // The first dc:title is taken as it stands, whereas Readium prefers the title refined with
        // title-type main and also keeps its localized forms and sort form.
        metadataElement.children("title", DC).firstOrNull()?.let { metadata.put("title", it.textContent.trim()) }
        val authors = JSONArray()
        metadataElement.children("creator", DC).forEach { creator ->
            val role = creator.getAttributeNS(OPF, "role").ifEmpty { refinement(creator.getAttribute("id"), "role") ?: "" }
            // Creators with any role other than aut are dropped here, while Readium maps roles
            // such as translator, editor, illustrator and narrator to contributors of those kinds.
            if (role.isEmpty() || role == "aut") {
                authors.put(JSONObject().put("name", creator.textContent.trim()).putOpt("sortAs",
                    creator.getAttributeNS(OPF, "file-as").ifEmpty { refinement(creator.getAttribute("id"), "file-as") }))
            }
        }
        metadata.put("author", authors)
        metadata.put("subject", JSONArray(metadataElement.children("subject", DC).map { subject ->
            val id = subject.getAttribute("id")
            JSONObject().put("name", subject.textContent.trim())
                .putOpt("scheme", subject.getAttributeNS(OPF, "authority").ifEmpty { refinement(id, "authority") })
                .putOpt("code", subject.getAttributeNS(OPF, "term").ifEmpty { refinement(id, "term") })
        }))
        metadata.put("language", JSONArray(metadataElement.children("language", DC).map { it.textContent.trim() }))
        metadataElement.children("publisher", DC).firstOrNull()?.let { metadata.put("publisher", it.textContent.trim()) }
        metadataElement.children("description", DC).firstOrNull()?.let { metadata.put("description", it.textContent.trim()) }
        named("calibre:rating")?.let { metadata.put("https://calibre-ebook.com/#rating", it) }
        val series = metas.filter { it.getAttribute("property") == "belongs-to-collection" }
            .filter { (refinement(it.getAttribute("id"), "collection-type") ?: "series") == "series" }
            .map { JSONObject().put("name", it.textContent.trim()).putOpt("position", refinement(it.getAttribute("id"), "group-position")?.toDoubleOrNull()) }
            .ifEmpty { listOfNotNull(named("calibre:series")?.let { JSONObject().put("name", it).putOpt("position", named("calibre:series_index")?.toDoubleOrNull()) }) }
        if (series.isNotEmpty()) metadata.put("belongsTo", JSONObject().put("series", JSONArray(series)))
        val fixedLayout = metas.any { it.getAttribute("property") == "rendition:layout" && it.textContent.trim() == "pre-paginated" }

        // The manifest's items, by id, as links with hrefs in the container.
        val items = opf.elements("manifest", OPF).first().children("item", OPF)
        val coverId = named("cover")
        fun linkOf(item: Element): JSONObject {
            val properties = item.getAttribute("properties").split(" ")
            return JSONObject().put("href", resolve(opfPath, item.getAttribute("href")))
                .put("type", item.getAttribute("media-type"))
                .apply { if ("cover-image" in properties || item.getAttribute("id") == coverId) put("rel", "cover") }
        }
        val itemsById = items.associateBy { it.getAttribute("id") }
        val spine = opf.elements("spine", OPF).first()
        val spineIds = spine.children("itemref", OPF).map { it.getAttribute("idref") }
        val readingOrder = spineIds.mapNotNull { itemsById[it] }.map { linkOf(it) }
        val resources = items.filter { it.getAttribute("id") !in spineIds }.map { linkOf(it) }

        // The table of contents: the navigation document's toc nav, else the NCX.
        val navItem = items.firstOrNull { "nav" in it.getAttribute("properties").split(" ") }
        val ncxItem = itemsById[spine.getAttribute("toc")] ?: items.firstOrNull { it.getAttribute("media-type") == "application/x-dtbncx+xml" }
        // Only the table of contents is read from the navigation document or NCX, while Readium's
        // parser also takes the page list and landmarks into the manifest.
        val toc = when {
            navItem != null -> {
                val navPath = resolve(opfPath, navItem.getAttribute("href"))
                read(fetcher, navPath).elements("nav").firstOrNull { it.getAttributeNS(OPS, "type").split(" ").contains("toc") }
                    ?.let { nav -> nav.children("ol").firstOrNull()?.let { navList(it, navPath) } }
            }
            ncxItem != null -> {
                val ncxPath = resolve(opfPath, ncxItem.getAttribute("href"))
                read(fetcher, ncxPath).elements("navMap", NCX).firstOrNull()?.let { ncxPoints(it, ncxPath) }
            }
            else -> null
        } ?: JSONArray()

        val json = JSONObject()
            .put("metadata", metadata)
            .put("links", JSONArray(resources.filter { it.optString("rel") == "cover" }))
            .put("readingOrder", JSONArray(readingOrder))
            .put("resources", JSONArray(resources))
            .put("toc", toc)
        return Manifest.fromJSON(json)!! to if (fixedLayout) Publication.TYPE.FXL else Publication.TYPE.EPUB
    }

    /** The entries of a navigation document's list: <li> with <a> (or <span>) and a nested <ol>. */
    private fun navList(list: Element, basePath: String): JSONArray = JSONArray(list.children("li").mapNotNull { item ->
        val anchor = item.children("a").firstOrNull() ?: item.children("span").firstOrNull() ?: return@mapNotNull null
        JSONObject().put("href", anchor.getAttribute("href").takeIf { it.isNotEmpty() }?.let { resolve(basePath, it) } ?: "#")
            .put("title", anchor.textContent.trim().replace(Regex("\\s+"), " "))
            .put("children", item.children("ol").firstOrNull()?.let { navList(it, basePath) } ?: JSONArray())
    })

    private fun ncxPoints(parent: Element, basePath: String): JSONArray = JSONArray(parent.children("navPoint", NCX).map { point ->
        JSONObject().put("href", resolve(basePath, point.children("content", NCX).first().getAttribute("src")))
            .put("title", point.children("navLabel", NCX).firstOrNull()?.textContent?.trim())
            .put("children", ncxPoints(point, basePath))
    })

    /** [href] relative to the resource at [basePath], as a path in the container. */
    private fun resolve(basePath: String, href: String): String =
        URI(null, null, basePath, null).resolve(URI(href.substringBefore('#').replace(" ", "%20"))).rawPath +
            (href.substringAfter('#', "").takeIf { it.isNotEmpty() }?.let { "#$it" } ?: "")

    private suspend fun read(fetcher: Fetcher, path: String): Document {
        val bytes = fetcher.get(Link(path)).read().getOrThrow()
        val factory = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
        return factory.newDocumentBuilder().parse(ByteArrayInputStream(bytes))
    }

    private fun Document.elements(localName: String, namespace: String = "*"): List<Element> =
        getElementsByTagNameNS(namespace, localName).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

    private fun Element.children(localName: String, namespace: String? = null): List<Element> =
        (0 until childNodes.length).mapNotNull { childNodes.item(it) as? Element }
            .filter { it.localName == localName && (namespace == null || it.namespaceURI == namespace) }
}
