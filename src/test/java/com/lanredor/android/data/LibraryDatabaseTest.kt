/*
 * Robolectric tests of the library database through its DAOs. They cover the bookshelf filters and
 * search, the reading position, bookmarks and annotations, catalogues with their authentications,
 * and reopening the database. The import helper stores a publication, reuses or inserts its author
 * and links the two; every publication in these tests is made through it. getInstance hands out
 * one process-wide database, which is closed after every test while its static instance field is
 * cleared by reflection, so the next access builds a new one. aSecondOpenFindsWhatTheFirstStored
 * also relies on this in mid-test.
 */
package com.lanredor.android.data

import com.lanredor.android.AppLauncher
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MContributor
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationCollection
import com.lanredor.android.data.database.bean.MPublicationContributor
import com.lanredor.android.data.database.bean.MPublicationSubject
import com.lanredor.android.data.database.bean.MSubject
import com.lanredor.android.data.database.bean.PublicationFilter
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryDatabaseTest {

    /**
     * A getter, not a stored value: every access calls getInstance again, so after closeDatabase
     * it returns the newly opened database.
     */
    private val database get() = CantookDatabase.getInstance(AppLauncher.application)

    /**
     * Milliseconds in a day: 24 × 60 × 60 = 86,400, times 1000L gives 86,400,000 as a Long, so 30
     * * day cannot overflow an Int.
     */
    private val day = 24 * 60 * 60 * 1000L

    /** Closes the app's database, as the end of a run does; the next getInstance opens it again. */
    @After
    fun closeDatabase() {
        // The instance is closed before the static reference to it is dropped.
        database.close()
        // Sets the private static field named instance to null, so the next getInstance starts
        // with no instance.
        CantookDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Stores a publication with an author, as the import does (on IO: these DAO calls block). */
    private suspend fun import(title: String, type: MediaType, author: String, expires: Date?): Int =
        withContext(Dispatchers.IO) {
            // The new row id comes back as a Long and is narrowed to Int for the association rows.
            val id = database.publicationDao().insertPublication(
                MPublication(title = title, href = "/books/$title", type = type.toString(), expires = expires)
            ).toInt()
            // A contributor with the same name is reused, so two books by one author share a row;
            // a new one is inserted only when none is found.
            val authorId = database.contributorDao().findIdByName(author)
                ?: database.contributorDao().insertContributor(MContributor(name = author))
            database.publicationContributorDao()
                .insertAssociation(MPublicationContributor(publication_id = id, contributor_id = authorId.toInt()))
            // The publication's id is the result; callers use it for the other DAOs.
            id
        }

    @Test
    fun publicationsAreFoundByTheBookshelfFiltersAndTheSearch() = runBlocking {
        // All dates are relative to this one instant, so the cut-offs are fixed: Poems expires in
        // 30 days and Manual in 3.
        val now = System.currentTimeMillis()
        val poems = import("Poems", MediaType.EPUB, "Ann Author", Date(now + 30 * day))
        val manual = import("Manual", MediaType.PDF, "Bob Writer", Date(now + 3 * day))
        // addCollectionIfNeeded returns the collection's id, which is used for the association and
        // for the collection filter.
        val collectionId = database.collectionDao().addCollectionIfNeeded(MCollection(name = "Favourites")).toInt()
        database.publicationCollectionDao()
            .insertCollectionAssociations(poems, listOf(MPublicationCollection(publication_id = poems, collection_id = collectionId)))
        val subjectId = database.subjectDao().insert(MSubject(name = "Poetry")).toInt()
        database.publicationSubjectDao()
            .replaceForSubject(manual, listOf(MPublicationSubject(publication_id = manual, subject_id = subjectId)))
        val publications = database.publicationDao()

        // Local helper that takes the first emission of the publications flow for the given
        // filter, types and search, reduced to titles in the order the query returns them.
        suspend fun titles(filter: PublicationFilter? = null, search: String? = null, types: List<MediaType>? = null) =
            publications.getPublicationsFlow(filter, mediatypes = types, searchQuery = search).first().map { it.publication.title }

        val ann = withContext(Dispatchers.IO) { database.contributorDao().findIdByName("Ann Author")!!.toInt() }
        // The author filter yields a single row, whose authors text is that one contributor's
        // name.
        assertEquals("Ann Author", publications.getPublicationsFlow(PublicationFilter.Author(ann)).first().single().authors)
        assertEquals(listOf("Poems"), titles(PublicationFilter.Collections(collectionId)))
        assertEquals(listOf("Manual"), titles(PublicationFilter.Categories(subjectId)))
        // A cut-off 7 days ahead catches Manual, which expires in 3 days, but not Poems, which
        // expires in 30.
        assertEquals(listOf("Manual"), titles(PublicationFilter.ExpiringSoon(Date(now + 7 * day))))
        // Both were added after now was taken, so both are recent, listed as Manual then Poems.
        assertEquals(listOf("Manual", "Poems"), titles(PublicationFilter.RecentlyAdded(Date(now))))
        // A cut-off 8 days ahead is later than both added times, so nothing counts as recent.
        assertEquals(emptyList<String>(), titles(PublicationFilter.RecentlyAdded(Date(now + 8 * day))))
        // The media type filter keeps the EPUB and leaves out the PDF.
        assertEquals(listOf("Poems"), titles(types = listOf(MediaType.EPUB)))
        // The search view matches titles, contributors, collections and categories, whatever the case.
        assertEquals(listOf("Manual"), titles(search = "poetry"))
        // A part of the collection name "Favourites" is enough for a match.
        assertEquals(listOf("Poems"), titles(search = "favour"))
        assertEquals(listOf("Manual"), titles(search = "bob"))

        // Sets Poems' updated time a day ahead, which moves it from recently added to recently
        // read.
        publications.updateUpdatedTime(poems, Date(now + day))
        assertEquals(listOf("Poems"), titles(PublicationFilter.RecentlyRead))
        // After the update, only Manual is still recently added from now.
        assertEquals(listOf("Manual"), titles(PublicationFilter.RecentlyAdded(Date(now))))
        // The one subject is linked to one publication.
        assertEquals(1, database.subjectDao().observeBookshelfItems().first().single().publicationCount)
        // Both contributors are on the contributor shelf, in this order.
        assertEquals(listOf("Ann Author", "Bob Writer"), database.contributorDao().getContributorShelfItems().first().map { it.name })
    }

    @Test
    fun readingPositionBookmarksAndAnnotationsAreKept() = runBlocking {
        val book = import("Poems", MediaType.EPUB, "Ann Author", null)
        // totalProgression 1.0 puts this locator at the very end of the book; the text fields
        // surround the word "rose".
        val chapter = Locator("/chapter1.xhtml", "application/xhtml+xml", "Chapter 1",
            Locator.Locations(fragments = listOf("p3"), progression = 0.5, totalProgression = 1.0),
            Locator.Text(before = "A ", highlight = "rose", after = " is"))
        val publications = database.publicationDao()

        // Saving the current location sets the publication's progression from totalProgression,
        // here 1.0, which also marks it finished.
        publications.setCurrentLocation(book, chapter)
        val publication = publications.getPublicationById(book)!!
        assertEquals(1.0, publication.progression, 0.0)
        assertTrue(publication.finished)
        // The current position is kept as a bookmark and returns an equal locator, its text
        // included.
        assertEquals(chapter, publications.getCurrentBookmark(book)!!.locator)

        val bookmarks = database.bookmarkDao()
        // Same chapter, but at progression 0.2, so it differs from the current-position locator.
        val bookmark = Bookmark(book, chapter.copy(locations = chapter.locations.copy(progression = 0.2)))
        bookmarks.insert(bookmark)
        // The current position is no bookmark of the list, and a bookmark is not saved twice.
        assertEquals(listOf(0.2), bookmarks.observeBookmarksForBook(book).first().map { it.progression })
        // The stored bookmark is found again through its publication.
        assertTrue(bookmarks.findBookmarkForPublication(publication, bookmark) != null)

        val annotations = database.annotationDao()
        // A red highlight on "rose" and a green note on "thorn", both in the same chapter.
        annotations.insert(Annotation(Annotation.Kind.HIGHLIGHT, book, chapter, Annotation.Color.RED))
        annotations.insert(Annotation(Annotation.Kind.NOTE, book, chapter.copy(text = Locator.Text(highlight = "thorn")), Annotation.Color.GREEN, note = "Sharp"))
        // The colour filter leaves only the highlight, whose locator comes back unchanged.
        val red = annotations.annotationsOfBookFlow(book, color = Annotation.Color.RED).first().single()
        assertEquals(chapter, red.locator)
        // Searching "THORN" finds the note through its lower-case highlighted text.
        assertEquals("Sharp", annotations.annotationsOfBookFlow(book, searchQuery = "THORN").first().single().note)
    }

    @Test
    fun aBookWithNoSavedPositionListsAndFindsItsBookmark() = runBlocking {
        // This book is never given a current location, unlike the one in the previous test.
        val book = import("Poems", MediaType.EPUB, "Ann Author", null)
        val bookmark = Bookmark(book, Locator("/chapter1.xhtml", "application/xhtml+xml", "Chapter 1",
            Locator.Locations(progression = 0.2, totalProgression = 0.1)))
        val bookmarks = database.bookmarkDao()
        bookmarks.insert(bookmark)

        // The bookmark is listed even though no current position was ever saved.
        assertEquals(listOf(0.2), bookmarks.observeBookmarksForBook(book).first().map { it.progression })
        val publication = database.publicationDao().getPublicationById(book)!!
        assertEquals("/chapter1.xhtml", bookmarks.findBookmarkForPublication(publication, bookmark)?.href)
    }

    @Test
    fun cataloguesAndAuthenticationsAreKeptUntilTheirCatalogueGoes() = runBlocking {
        val catalogs = database.catalogDao()
        // Only READ permission is given, so this catalogue counts as non-writable.
        catalogs.insert(Catalog(name = "Library", href = "https://library.example/opds", type = "application/opds+json", permissions = Catalog.Permissions.READ))
        val catalog = catalogs.getByHref("https://library.example/opds")!!
        // The authentication is tied to the catalogue by its generated id, read back by href
        // above.
        database.authenticationDao().insert(Authentication(catalog_id = catalog.id, identifier = "https://library.example/auth", title = "Library", type = "basic"))

        assertEquals(listOf("Library"), catalogs.getNonWritableCatalogs().map { it.name })
        assertEquals("https://library.example/auth", database.authenticationDao().getByCatalogId(catalog.id)!!.identifier)
        // Deleting the catalogue also removes its authentication, checked here by its identifier.
        catalogs.deleteCatalog(catalog)
        assertNull(database.authenticationDao().getByIdentifier("https://library.example/auth"))
    }

    @Test
    fun aSecondOpenFindsWhatTheFirstStored() = runBlocking {
        import("Poems", MediaType.EPUB, "Ann Author", null)
        database.catalogDao().insert(Catalog(name = "Library", href = "https://library.example/opds", type = "application/opds+json"))
        // Closes the database and clears the instance mid-test, so the reads below go to a newly
        // opened database.
        closeDatabase()

        assertEquals("Poems", database.publicationDao().getAllPublications().single().title)
        assertEquals(listOf("Library"), database.catalogDao().observeAllSorted().first().map { it.name })
    }
}
