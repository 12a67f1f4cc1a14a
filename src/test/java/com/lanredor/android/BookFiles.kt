/*
 * Builds book files on disk for the tests: epub writes a small EPUB 3 zip holding the entries a
 * reader needs, so tests can import or download a real publication file.
 */
package com.lanredor.android

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Book files made for the tests. */
object BookFiles {

    /**
     * An EPUB 3 package in [file]: three chapters, a cover, a navigation document, an author and
     * subjects, [filler] bytes more, and the [extra] entries (a DRM's licence file).
     */
    fun epub(file: File, title: String, filler: Int = 0, extra: Map<String, String> = emptyMap()): File = file.apply {
        // use closes the zip, which writes its central directory; until then the file cannot be
        // read as a zip.
        ZipOutputStream(outputStream()).use { zip ->
            fun entry(name: String, text: String) = zip.run { putNextEntry(ZipEntry(name)); write(text.toByteArray()) }
            // The EPUB container format expects the mimetype entry to come first in the archive.
            entry("mimetype", "application/epub+zip")
            entry("META-INF/container.xml", """<container xmlns="urn:oasis:names:tc:opendocument:xmlns:container" version="1.0"><rootfiles>
                <rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            extra.forEach { (name, text) -> entry(name, text) }
            // The chapters are chapter1.xhtml to chapter3.xhtml; in the navigation document it[7]
            // is the character after "chapter", which gives the titles Chapter 1 to Chapter 3.
            val chapters = (1..3).map { "chapter$it.xhtml" }
            entry("OEBPS/content.opf", """<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="id">
                <metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier id="id">urn:test:$title</dc:identifier>
                <dc:title>$title</dc:title><dc:creator>Ada Writer</dc:creator><dc:language>en</dc:language>
                <dc:subject>Fiction</dc:subject><dc:subject>Sea stories</dc:subject></metadata>
                <manifest><item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>
                <item id="cover" href="cover.png" media-type="image/png" properties="cover-image"/>
                ${chapters.joinToString("") { """<item id="$it" href="$it" media-type="application/xhtml+xml"/>""" }}</manifest>
                <spine>${chapters.joinToString("") { """<itemref idref="$it"/>""" }}</spine></package>""")
            entry("OEBPS/nav.xhtml", """<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops"><body>
                <nav epub:type="toc"><ol>${chapters.joinToString("") { """<li><a href="$it">Chapter ${it[7]}</a></li>""" }}</ol></nav></body></html>""")
            chapters.forEach { entry("OEBPS/$it", """<html xmlns="http://www.w3.org/1999/xhtml"><body><p>Text of $it</p></body></html>""") }
            zip.putNextEntry(ZipEntry("OEBPS/cover.png"))
            // The cover is the first PNG found in the app's drawable-xxhdpi resources. The path is
            // relative to the working directory, so the tests must run from the module folder.
            zip.write(File("src/main/res/drawable-xxhdpi").listFiles()!!.first { it.extension == "png" }.readBytes())
            zip.putNextEntry(ZipEntry("OEBPS/filler.bin"))
            // Seeding Random with 1 gives the same filler bytes on every run, and random bytes
            // barely compress, so the file grows by about filler bytes.
            zip.write(ByteArray(filler).also { java.util.Random(1).nextBytes(it) })
        }
    }
}
