/*
 * Browses catalogues from the local OpdsCatalogServer, starting at OPDSActivity and moving through
 * the screens it starts. Each test opens a feed URL through OPDSActivity.newIntent and clicks on
 * visible text. Robolectric only records started activities, so next() builds and runs the
 * activity the app asked for last. Checks poll with await while feeds load. JUnit builds one test
 * instance per test, so each test gets its own server. Tests that need different files restart the
 * server on a temporary copy through the var field, and tearDown closes whichever server is
 * current, then the database.
 */
package com.lanredor.android.ui.opds

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.lanredor.android.AppLauncher
import com.lanredor.android.AppLauncher.await
import com.lanredor.android.AppLauncher.click
import com.lanredor.android.AppLauncher.find
import com.lanredor.android.AppLauncher.texts
import com.lanredor.android.BookFiles.epub
import com.lanredor.android.R
import com.lanredor.android.bean.BookMetadataItemBean
import com.lanredor.android.bean.BookMetadataItemForLinkBean
import com.lanredor.android.bean.LinkItem
import java.io.File
import java.nio.file.Files
import java.time.Duration
import opdsserver.OpdsCatalogServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.publication.Link
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Browsing a catalogue served by the stand-in server, from OPDSActivity through the screens it opens. */
@RunWith(RobolectricTestRunner::class)
class OPDSBrowseTest {

    /**
     * The source of the served feeds. It is also copied into temporary folders by the tests that
     * change what is served.
     */
    private val feeds = File("src/test/resources/opds")
    /**
     * A var, so a test can close this server and start another on a different folder. tearDown
     * then closes the replacement.
     */
    private var server = OpdsCatalogServer(feeds).start()
    /**
     * A getter, so URLs follow the port of a replacement server.
     */
    private val base get() = server.baseUrl

    @After
    fun tearDown() {
        server.close()
        AppLauncher.closeDatabase()
    }

    @Test
    fun browsesANavigationFeedIntoAPagedGridAndNarrowsItWithAFacet() {
        // Opens the OPDS 1 navigation feed, whose "New books" entry leads to the paged grid.
        val root = open(OPDSActivity.newIntent(AppLauncher.application, Link("$base/opds1/root.atom")))
        // The click only records a started activity. next() then runs it.
        click(root.window.decorView, "New books")
        val books = next()
        // The grid's second page (books-2.atom) follows the first; the facets are those of the last page.
        await { texts(books.window.decorView).containsAll(listOf("The Borrowed Book", "The Bought Book", "The Free Book")) }

        // Invokes the options-menu item action_filter, which shows the facet sheet.
        shadowOf(books).clickMenuItem(R.id.action_filter)
        // Polls until a fragment tagged "Dialog" has been added. The nullable cast returns null
        // until then.
        val sheet = await { (books as AppCompatActivity).supportFragmentManager.findFragmentByTag("Dialog") as DialogFragment? }
        // The sheet's view may not exist yet, and view?.let yields null until it does.
        await { sheet.view?.let { "French" in texts(it) } }
        // A facet link opens the narrowed feed as another activity.
        click(sheet.requireView(), "French")
        val french = next()
        await { "Le Livre Libre" in texts(french.window.decorView) }
    }

    @Test
    fun searchesACatalogueWithItsSearchTemplate() {
        // An OPDS 2 JSON feed whose links include a search template.
        val feed = open(OPDSActivity.newIntent(AppLauncher.application, Link("$base/opds2/feed.json")))
        await { "The Listened Book" in texts(feed.window.decorView) }
        // The search item starts a separate search activity.
        shadowOf(feed).clickMenuItem(R.id.menu_search)
        val search = next() as AppCompatActivity
        // setText, then IME_ACTION_SEARCH, submits the query as the keyboard's search key would.
        search.findViewById<EditText>(R.id.search_text).apply { setText("dragons") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        await { "The Found Book" in texts(search.window.decorView) }
        // The results fragment sits in the container. The !! fails the test if it is missing.
        val results = search.supportFragmentManager.findFragmentById(R.id.container)!!
        // The template's {?query} is expanded with the typed text, giving ?query=dragons in the
        // URL the fragment is given.
        assertEquals("$base/opds2/search.json?query=dragons", results.requireArguments().getString("url"))
    }

    @Test
    fun aBookOpensOnItsDetailPageWithTheActionsItsLinksOffer() {
        val books = open(OPDSActivity.newIntent(AppLauncher.application, Link("$base/opds1/books.atom")))
        click(books.window.decorView, "The Borrowed Book")
        val detail = next()
        // Waits for the "Borrow" action, the last part to load, before taking one snapshot of all
        // texts.
        await { "Borrow" in texts(detail.window.decorView) }
        val shown = texts(detail.window.decorView)
        // The snapshot is the failure message, so a failing run shows what was actually on screen.
        assertTrue(shown.toString(), shown.containsAll(listOf("The Borrowed Book", "Ann Author", "A book to borrow.", "2 of 3")))
    }

    @Test
    fun aDetailRowShowsOnlyItsOwnValuesWhenReusedOrChanged() {
        val app = AppLauncher.application
        // Both adapters are tested directly, with no activity. The listener does nothing.
        val links = LinkMetadataAdapter(app, object : LinkMetadataAdapter.OnLinkClickListener { override fun onLinkClick(linkItem: LinkItem) {} })
        // A single holder is bound twice, as a RecyclerView does when it recycles a row.
        val row = links.createViewHolder(FrameLayout(app))
        // The first binding adds a "Fiction" link. The second, with null links, must leave none,
        // so views left from an earlier binding are cleared.
        links.bindViewHolder(BookMetadataItemForLinkBean("Subjects", listOf(LinkItem("Fiction", null))), row)
        links.bindViewHolder(BookMetadataItemForLinkBean("Series", null), row)
        assertEquals(0, row.itemView.findViewById<ViewGroup>(R.id.linklayout).childCount)
        // A value that changes under the same title is a change of the row's contents.
        assertFalse(BookMetadataAdapter(app).areContentsTheSame(BookMetadataItemBean("Publisher", "Old"), BookMetadataItemBean("Publisher", "New")))
    }

    @Test
    fun aBooksSheetOffersItsFeedsActionsAndBorrowsIt() {
        // Opens the loans feed and long-presses "The Lent Book" to get its sheet.
        val sheet = lentBooksSheet()
        await { sheet.view?.let { "Borrow" in texts(it) } }
        // Sends the loan request to the server. The sheet then updates from its answer.
        click(sheet.requireView(), "Borrow")
        // The loan's answer (lent/5.json) is ready, until noon on a January 1st: the sheet says so, with
        // that whole date, and now offers to download it.
        await { sheet.view?.let { "Download" in texts(it) } }
        // Both lines must sit in one text, joined by a newline. The failure message lists every
        // text that is shown.
        assertTrue(texts(sheet.requireView()).toString(), "The book is yours to read now\nThe loan ends on 1/1/30" in texts(sheet.requireView()))
    }

    @Test
    fun aBookBorrowedAndDownloadedFromItsSheetIsThenOfferedToOpen() {
        // A temporary copy of the feeds, so the generated EPUB never lands in the test resources.
        val folder = Files.createTempDirectory("opds").toFile()
        feeds.copyRecursively(folder)
        // Writes an EPUB titled "The Lent Book" at the path served as opds2/lent/5.epub.
        epub(File(folder, "opds2/lent/5.epub"), "The Lent Book")
        server.close()
        // The base getter now points at this server, so the sheet below downloads from the copy.
        server = OpdsCatalogServer(folder).start()
        val sheet = lentBooksSheet()
        click(sheet.requireView(), "Borrow")
        click(sheet.requireView(), "Download")
        // The loan's answer names itself (its self link): the copy is filed under it, and the sheet finds it there.
        await { sheet.view?.let { "Open" in texts(it) } }
        // The temporary folder is deleted only when the test gets this far.
        folder.deleteRecursively()
    }

    @Test
    fun aFeedThatFailsToLoadShowsTheErrorStateAndLoadsOnRetry() {
        // An empty served folder makes every request fail, which puts the screen in its error
        // state.
        val folder = Files.createTempDirectory("opds").toFile()
        server.close()
        server = OpdsCatalogServer(folder).start()
        // The feed path is at the folder's root, not under opds1, so the files copied in later
        // answer it.
        val books = open(OPDSActivity.newIntent(AppLauncher.application, Link("$base/books.atom")))
        // The error view is looked up once, before it is shown, and is awaited until visible.
        val error = books.findViewById<View>(R.id.errorRefreshLayout)
        await { error.isShown }

        // The first page is there now, its next page not yet: the grid's footer offers a retry.
        File(feeds, "opds1/books.atom").copyTo(File(folder, "books.atom"))
        // A click on the error view reloads the feed, which now finds its first page.
        error.performClick()
        // findViewById returns null until the grid's footer with its retry view has been added.
        await { books.window.decorView.findViewById<View>(R.id.retry)?.isShown }
        assertTrue("The Bought Book" in texts(books.window.decorView))

        // Supplies the next page, so the footer's retry can now load it.
        File(feeds, "opds1/books-2.atom").copyTo(File(folder, "books-2.atom"))
        books.window.decorView.findViewById<View>(R.id.retry).performClick()
        await { "The Free Book" in texts(books.window.decorView) }
        folder.deleteRecursively()
    }

    /** The sheet of "The Lent Book", long-pressed in the loans feed. */
    private fun lentBooksSheet(): DialogFragment {
        // The OPDS 2 loans feed, which lists "The Lent Book".
        val books = open(OPDSActivity.newIntent(AppLauncher.application, Link("$base/opds2/lend.json")))
        // Finds the view showing the title. The var lets the loop climb from it.
        var row: View = await { find(books.window.decorView, "The Lent Book") }
        // Climbs parents until a long-clickable row is reached. Reaching a parent that is not a
        // View throws ClassCastException.
        while (!row.isLongClickable) row = row.parent as View
        row.performLongClick()
        // The long press adds the book's sheet under the "Dialog" tag.
        return await { (books as AppCompatActivity).supportFragmentManager.findFragmentByTag("Dialog") as DialogFragment? }
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible.
     */
    private fun open(intent: Intent): Activity = Robolectric.buildActivity(OPDSActivity::class.java, intent).setup().get()

    /** Opens the activity the last one started. */
    @Suppress("UNCHECKED_CAST")
    private fun next(): Activity {
        // Polls until the application records a started activity, then consumes that intent.
        val intent = await { shadowOf(AppLauncher.application).nextStartedActivity }
        // Loads the started class by name and runs it with the same intent. The cast is unchecked,
        // hence the suppression.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }
}
