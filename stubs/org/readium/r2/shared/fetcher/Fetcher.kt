/*
 * Stand-in for Readium's Fetcher and Resource (org.readium.kotlin-toolkit, which no registry
 * serves): the members the app calls, written from its callers. A publication's resources are read
 * from its container: the entries of a ZIP package (EPUB, packaged audiobook), or one file (PDF).
 */
package org.readium.r2.shared.fetcher

import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.UserException
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.util.Try

typealias ResourceTry<SuccessT> = Try<SuccessT, Resource.Exception>

/** One resource of a publication, found by the href of its link ("/OEBPS/chapter1.xhtml"). */
class Resource internal constructor(private val link: Link, private val open: () -> ByteArray?) {

    sealed class Exception(message: String, cause: Throwable? = null) : UserException(message, cause) {
        class NotFound(href: String) : Exception("The resource $href is not in the publication.")
        class Unavailable(cause: Throwable? = null) : Exception("The resource could not be read.", cause)
        class OutOfMemory(cause: OutOfMemoryError) : Exception("Not enough memory to read the resource.", cause)

        companion object {
            fun wrap(e: Throwable): Exception = when (e) {
                is Exception -> e
                is OutOfMemoryError -> OutOfMemory(e)
                else -> Unavailable(e)
            }
        }
    }

    fun link(): Link = link

    /** The resource's bytes. */
    suspend fun read(): ResourceTry<ByteArray> = withContext(Dispatchers.IO) {
        try {
            open()?.let { Try.success(it) } ?: Try.failure(Exception.NotFound(link.href))
        } catch (e: Throwable) {
            Try.failure(Exception.wrap(e))
        }
    }

    /** The resource's text, in UTF-8. */
    suspend fun readAsString(): ResourceTry<String> = read().map { String(it, Charsets.UTF_8) }
}

/** Gives the resources of a publication's container by the hrefs of their links. */
abstract class Fetcher {

    abstract fun get(link: Link): Resource

    /** The entries of a ZIP package; an entry's href is its path with a leading slash. */
    class ZipFetcher(private val file: File) : Fetcher() {
        override fun get(link: Link): Resource = Resource(link) {
            ZipFile(file).use { zip ->
                zip.getEntry(entryPath(link.href))?.let { entry -> zip.getInputStream(entry).use { it.readBytes() } }
            }
        }

        private fun entryPath(href: String): String =
            java.net.URLDecoder.decode(href.substringBefore('#').removePrefix("/").replace("+", "%2B"), "UTF-8")
    }

    /** A publication that is one file (a PDF): the file is its only resource, at [href]. */
    class FileFetcher(private val href: String, private val file: File) : Fetcher() {
        override fun get(link: Link): Resource =
            Resource(link) { if (link.href.substringBefore('#') == href) file.readBytes() else null }
    }

    /** No resources: a publication described by a catalogue or a manifest alone. */
    object EmptyFetcher : Fetcher() {
        override fun get(link: Link): Resource = Resource(link) { null }
    }
}
