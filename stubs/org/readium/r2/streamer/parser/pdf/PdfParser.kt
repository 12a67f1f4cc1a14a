/*
 * Stand-in for Readium's PDF parser (org.readium.kotlin-toolkit, which no registry serves; Readium
 * reads PDFs through a PDF engine adapter): the document's information (title, author, subject,
 * keywords), its number of pages and its outline as table of contents, read with Apache PDFBox.
 */
package org.readium.r2.streamer.parser.pdf

import java.io.File
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Publication

object PdfParser {

    /** The manifest of the PDF [file], whose only resource is at [href]. */
    fun parse(file: File, href: String): Pair<Manifest, Publication.TYPE> = PDDocument.load(file).use { document ->
        val info = document.documentInformation
        val metadata = JSONObject()
            .put("title", info.title?.takeIf { it.isNotBlank() } ?: file.nameWithoutExtension)
            .put("author", JSONArray(listOfNotNull(info.author?.takeIf { it.isNotBlank() })))
            .put("subject", JSONArray(info.keywords?.split(',', ';')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()))
            .put("numberOfPages", document.numberOfPages)
            .putOpt("description", info.subject)
        fun outline(node: PDOutlineNode): JSONArray = JSONArray(node.children().map { item ->
            val page = (item.findDestinationPage(document))?.let { document.pages.indexOf(it) + 1 }
            JSONObject().put("href", if (page != null && page > 0) "$href#page=$page" else href)
                .put("title", item.title)
                .put("children", outline(item))
        })
        val json = JSONObject()
            .put("metadata", metadata)
            .put("readingOrder", JSONArray().put(JSONObject().put("href", href).put("type", "application/pdf")))
            .put("toc", document.documentCatalog.documentOutline?.let { outline(it) } ?: JSONArray())
        Manifest.fromJSON(json)!! to Publication.TYPE.WEBPUB
    }
}
