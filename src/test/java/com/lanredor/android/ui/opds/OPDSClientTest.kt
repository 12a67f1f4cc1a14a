/*
 * Calls OPDSClient and OPDSBookPagingSource directly, with no screens, against the local
 * OpdsCatalogServer. The tests check that OPDS 1 Atom and OPDS 2 JSON feeds parse into navigation,
 * groups, publications, facets and links. They also check that paging follows next links until it
 * stops and that failures become HttpExceptions of distinct kinds. Fetches return Kotlin Results:
 * getOrThrow turns an unexpected failure into the test's error, and exceptionOrNull exposes the
 * expected ones. Suspending calls run inside runBlocking.
 */
package com.lanredor.android.ui.opds

import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider
import com.lanredor.android.AppLauncher
import com.lanredor.android.ui.opds.paging.OPDSBookPagingSource
import com.lanredor.android.utils.extensions.readium.filterByRelPrefix
import com.lanredor.android.utils.extensions.readium.isCatalogsType
import com.lanredor.android.utils.extensions.readium.isMultiType
import com.lanredor.android.utils.extensions.readium.isOpdsBorrow
import com.lanredor.android.utils.extensions.readium.isPublicationsType
import com.lanredor.android.utils.extensions.readium.linkMediaType
import java.io.File
import kotlinx.coroutines.runBlocking
import opdsserver.OpdsCatalogServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.opds.numberOfItems
import org.readium.r2.shared.publication.opds.price
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OPDSClientTest {

    /**
     * Started when JUnit builds the test instance, so each test has its own server.
     */
    private val server = OpdsCatalogServer(File("src/test/resources/opds")).start()
    /**
     * Read once, since this server is never replaced.
     */
    private val base = server.baseUrl
    private val client = OPDSClient(ApplicationProvider.getApplicationContext(), true, null)

    /** Also closes the app's database, which the client's sign-in callback opened. */
    @After
    fun stopServer() {
        server.close()
        AppLauncher.closeDatabase()
    }

    @Test
    fun fetchesAndParsesAnOpds1AndAnOpds2Feed() = runBlocking {
        // fetch takes a plain URL string. getOrThrow fails the test on any fetch or parse error.
        val opds1 = client.fetch("$base/opds1/root.atom").getOrThrow()
        assertTrue(opds1.isMultiType)
        assertEquals(listOf("New books", "Authors"), opds1.feed!!.navigation.map { it.title })
        assertEquals("$base/opds1/books.atom", opds1.feed!!.navigation[0].href)
        // The item count comes from the navigation link's properties.
        assertEquals(3, opds1.feed!!.navigation[0].properties.numberOfItems)

        // fetchLink takes a Link instead of a string and returns the same kind of result.
        val opds2 = client.fetchLink(Link("$base/opds2/feed.json")).getOrThrow().feed!!
        // single() also asserts that the feed has exactly one group.
        val group = opds2.groups.single()
        assertEquals("Featured", group.metadata.title)
        assertEquals(listOf("The Listened Book"), group.publications.map { it.metadata.title })
        assertEquals("Cat Narrator", group.publications[0].metadata.authors.single().name)
        // The search link keeps its {?query} template unexpanded.
        assertEquals("$base/opds2/search.json{?query}", opds2.links[1].href)
    }

    @Test
    fun pagingFollowsTheNextLinkAndStopsAtAPageThatIsItsOwnNext() = runBlocking {
        val source = OPDSBookPagingSource(client, Link("$base/opds1/books.atom"))
        // A Refresh with a null key starts at the source's own link, with a load size of 20 and no
        // placeholders. The cast fails the test if load returns an Error.
        val first = source.load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("The Borrowed Book", "The Bought Book"), first.data.map { it.metadata.title })
        // nextKey is the Link to books-2.atom, taken from the page's next link.
        assertEquals("$base/opds1/books-2.atom", first.nextKey!!.href)

        // Appending with that key loads the second page.
        val second = source.load(PagingSource.LoadParams.Append(first.nextKey!!, 20, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("The Free Book"), second.data.map { it.metadata.title })
        // A null nextKey ends paging, so a page whose next link is itself is not loaded again.
        assertNull(second.nextKey)
    }

    @Test
    fun anAcquisitionFeedGivesItsFacetsAndAcquisitionLinks() = runBlocking {
        val data = client.fetch("$base/opds1/books.atom").getOrThrow()
        assertTrue(data.isPublicationsType)
        val facets = data.feed!!.facets
        assertEquals(listOf("Language", "Sort"), facets.map { it.metadata.title })
        // Each facet link pairs its title with its item count: 2 English books and 1 French.
        assertEquals(listOf("English" to 2, "French" to 1), facets[0].links.map { it.title to it.properties.numberOfItems })

        // Destructuring takes the feed's first two publications in order.
        val (borrowed, bought) = data.feed!!.publications
        val borrow = borrowed.links.single()
        assertTrue(borrow.isOpdsBorrow)
        assertEquals(MediaType.EPUB, borrow.linkMediaType())
        // Keeps links whose rel starts with the acquisition prefix, which matches both buy and
        // sample links.
        val acquisitions = bought.links.filterByRelPrefix("http://opds-spec.org/acquisition")
        assertEquals(listOf("$base/opds1/buy/2", "$base/opds1/sample/2.epub"), acquisitions.map { it.href })
        // The delta of 0.0 requires exactly 4.99.
        assertEquals(4.99, acquisitions[0].properties.price!!.value, 0.0)

        // A registry document is classified as a catalogue list.
        assertTrue(client.fetch("$base/registry.json").getOrThrow().isCatalogsType)
    }

    @Test
    fun failuresAreHttpExceptionsByKind() = runBlocking {
        // A string that is not a URL fails as MalformedRequest.
        assertEquals(HttpException.Kind.MalformedRequest, client.fetch("not a url").exceptionOrNull()!!.kind)
        // A missing file answers 404, which maps to NotFound.
        assertEquals(HttpException.Kind.NotFound, client.fetch("$base/opds1/missing.atom").exceptionOrNull()!!.kind)
        // A served text file is not a feed, so parsing fails as MalformedResponse.
        assertEquals(HttpException.Kind.MalformedResponse, client.fetch("$base/readme.txt").exceptionOrNull()!!.kind)
    }
}
