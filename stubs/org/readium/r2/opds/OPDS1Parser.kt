/*
 * Stand-in for Readium's OPDS 1 parser (org.readium.kotlin-toolkit, which no registry serves): the
 * members the app calls, written from its callers.
 */
package org.readium.r2.opds

import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Publication
import org.w3c.dom.Element

/**
 * Reads an OPDS 1 (Atom) feed or entry, by turning it into its OPDS 2 form:
 * - an entry with an acquisition link is a publication: title, identifier (dc:identifier, else
 *   id), authors with their uri, categories as subjects, summary or content as description,
 *   dc:language, dc:publisher; image links go to its images, the other links keep their
 *   opds:price, opds:indirectAcquisition, opds:availability, opds:holds, opds:copies and thr:count;
 * - any other entry is a navigation link: its first link, titled with the entry's title;
 * - an entry with a "collection" link goes to the group of that collection (titled with the link);
 * - feed links with the facet rel go to the facets, one per opds:facetGroup; the others stay the
 *   feed's links (next, search, ...).
 * Every href is made absolute against the document's [URL].
 */
object OPDS1Parser {

    private const val ACQUISITION = "http://opds-spec.org/acquisition"
    private const val FACET = "http://opds-spec.org/facet"
    private val IMAGES = setOf("http://opds-spec.org/image", "http://opds-spec.org/image/thumbnail")

    fun parse(xmlData: ByteArray, url: URL): ParseData {
        val factory = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
        val root = factory.newDocumentBuilder().parse(xmlData.inputStream()).documentElement
        return when (root.localName) {
            "feed" -> ParseData(OPDS2Parser.feed(feed(root).also { OPDS2Parser.resolveHrefs(it, url) }), null)
            "entry" -> ParseData(null, Publication(Manifest.fromJSON(publication(root).also { OPDS2Parser.resolveHrefs(it, url) })!!))
            else -> throw IllegalArgumentException("Not an OPDS 1 document: ${root.localName}")
        }
    }

    private fun feed(feed: Element): JSONObject {
        val json = JSONObject()
        val links = children(feed, "link")
        links.filterNot { FACET in rels(it) }.forEach { json.append("links", link(it)) }
        links.filter { FACET in rels(it) }.groupBy { it.attribute("facetGroup") ?: "" }.forEach { (title, facetLinks) ->
            json.append("facets", JSONObject().put("metadata", JSONObject().put("title", title)).put("links", JSONArray(facetLinks.map { link(it) })))
        }
        val groups = mutableMapOf<String, JSONObject>()
        for (entry in children(feed, "entry")) {
            val entryLinks = children(entry, "link")
            val container = entryLinks.firstOrNull { "collection" in rels(it) }?.let { collection ->
                groups.getOrPut(collection.getAttribute("href")) {
                    JSONObject()
                        .put("metadata", JSONObject().put("title", collection.attribute("title") ?: ""))
                        .put("links", JSONArray().put(JSONObject().put("href", collection.getAttribute("href")).put("rel", "self")))
                        .also { json.append("groups", it) }
                }
            } ?: json
            if (entryLinks.any { rel -> rels(rel).any { it.startsWith(ACQUISITION) } }) {
                container.append("publications", publication(entry))
            } else {
                entryLinks.firstOrNull { "collection" !in rels(it) }?.let {
                    container.append("navigation", link(it).put("title", text(entry, "title")))
                }
            }
        }
        return json
    }

    private fun publication(entry: Element): JSONObject {
        val metadata = JSONObject()
            .put("title", text(entry, "title"))
            .put("identifier", text(entry, "identifier") ?: text(entry, "id"))
            .put("description", text(entry, "summary") ?: text(entry, "content"))
            .put("author", JSONArray(children(entry, "author").map { author ->
                JSONObject().put("name", text(author, "name"))
                    .put("links", JSONArray(listOfNotNull(text(author, "uri")?.let { JSONObject().put("href", it) })))
            }))
            .put("subject", JSONArray(children(entry, "category").map { category ->
                JSONObject().put("name", category.attribute("label") ?: category.attribute("term"))
            }))
            .put("language", JSONArray(children(entry, "language").map { it.textContent.trim() }))
            .put("publisher", JSONArray(children(entry, "publisher").map { it.textContent.trim() }))
        val json = JSONObject().put("metadata", metadata)
        for (link in children(entry, "link").filterNot { "collection" in rels(it) }) {
            json.append(if (rels(link).any { it in IMAGES }) "images" else "links", link(link))
        }
        return json
    }

    private fun link(link: Element): JSONObject {
        val properties = JSONObject()
        link.attribute("count")?.toIntOrNull()?.let { properties.put("numberOfItems", it) }
        children(link, "price").firstOrNull()?.let {
            properties.put("price", JSONObject().put("currency", it.attribute("currencycode") ?: it.attribute("currencyCode")).put("value", it.textContent.trim().toDoubleOrNull()))
        }
        children(link, "indirectAcquisition").takeIf { it.isNotEmpty() }?.let { properties.put("indirectAcquisition", acquisitions(it)) }
        children(link, "availability").firstOrNull()?.let {
            properties.put("availability", JSONObject().put("state", it.attribute("status")).put("since", it.attribute("since")).put("until", it.attribute("until")))
        }
        children(link, "holds").firstOrNull()?.let {
            properties.put("holds", JSONObject().put("total", it.attribute("total")?.toIntOrNull()).put("position", it.attribute("position")?.toIntOrNull()))
        }
        children(link, "copies").firstOrNull()?.let {
            properties.put("copies", JSONObject().put("available", it.attribute("available")?.toIntOrNull()))
        }
        return JSONObject()
            .put("href", link.getAttribute("href"))
            .put("type", link.attribute("type"))
            .put("title", link.attribute("title"))
            .put("rel", JSONArray(rels(link)))
            .put("properties", properties)
    }

    private fun acquisitions(elements: List<Element>): JSONArray = JSONArray(elements.map {
        JSONObject().put("type", it.attribute("type")).apply {
            children(it, "indirectAcquisition").takeIf { children -> children.isNotEmpty() }?.let { children -> put("child", acquisitions(children)) }
        }
    })

    /** A link's relations; none given means "alternate", as in Atom. */
    private fun rels(link: Element): List<String> =
        link.attribute("rel")?.split(" ")?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() } ?: listOf("alternate")

    private fun Element.attribute(name: String): String? =
        (0 until attributes.length).map { attributes.item(it) }
            .firstOrNull { (it.localName ?: it.nodeName) == name }?.nodeValue?.takeIf { it.isNotEmpty() }

    /** The direct child elements with the given local name, in any namespace. */
    private fun children(element: Element, name: String): List<Element> =
        (0 until element.childNodes.length).map { element.childNodes.item(it) }
            .filterIsInstance<Element>().filter { it.localName == name }

    private fun text(element: Element, name: String): String? =
        children(element, name).firstOrNull()?.textContent?.trim()?.takeIf { it.isNotEmpty() }
}
