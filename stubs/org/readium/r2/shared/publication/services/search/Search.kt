/*
 * Stand-in for Readium's search service (org.readium.kotlin-toolkit, which no registry serves):
 * the members the app calls, written from its callers. The text of each HTML resource of the
 * reading order is searched in turn, ignoring case.
 */
package org.readium.r2.shared.publication.services.search

import androidx.core.text.HtmlCompat
import org.readium.r2.shared.UserException
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.LocatorCollection
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Try

class SearchException(message: String, cause: Throwable? = null) : UserException(message, cause)

/** Gives the results of a search, one page (one resource's matches) at a time. */
interface SearchIterator {
    /** The next page of results; null once every resource has been searched. */
    suspend fun next(): Try<LocatorCollection?, SearchException>

    fun close()
}

/** Whether the publication has text to search. */
val Publication.isSearchable: Boolean get() = readingOrder.any { it.mediaType.isHtml }

suspend fun Publication.search(query: String): Try<SearchIterator, SearchException> {
    if (query.isBlank()) return Try.failure(SearchException("Nothing to search for."))
    val resources = readingOrder.filter { it.mediaType.isHtml }.iterator()
    return Try.success(object : SearchIterator {
        override suspend fun next(): Try<LocatorCollection?, SearchException> {
            while (resources.hasNext()) {
                val link = resources.next()
                val html = get(link).readAsString().getOrNull()
                    ?: return Try.failure(SearchException("The resource ${link.href} could not be read."))
                val text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                val locators = Regex(Regex.escape(query), RegexOption.IGNORE_CASE).findAll(text).map { match ->
                    Locator(
                        href = link.href, type = link.type ?: "", title = link.title,
                        locations = Locator.Locations(progression = match.range.first.toDouble() / text.length),
                        text = Locator.Text(
                            before = text.substring((match.range.first - 30).coerceAtLeast(0), match.range.first),
                            highlight = match.value,
                            after = text.substring(match.range.last + 1, (match.range.last + 31).coerceAtMost(text.length)),
                        ),
                    )
                }.toList()
                if (locators.isNotEmpty()) return Try.success(LocatorCollection(locators))
            }
            return Try.success(null)
        }

        override fun close() {}
    })
}
