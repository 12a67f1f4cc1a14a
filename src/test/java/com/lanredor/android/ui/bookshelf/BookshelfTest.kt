/*
 * Drives the bookshelf screens end to end under Robolectric. A shared database is seeded with
 * three books before each test, and the main activity is opened on its bookshelf tab. Compose
 * semantics nodes are found by text, and their click, long-click and set-text actions are invoked
 * directly. Each helper that acts calls settle() afterwards so the next assertion reads the
 * updated composition, and shelf(), rows() and bar() re-read nodes() on every call. The book sheet
 * and MaterialDialog prompts are driven through their views instead, via clickView and the latest
 * shown dialog, and the database is closed after each test.
 */
package com.lanredor.android.ui.bookshelf

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.checkItems
import com.afollestad.materialdialogs.list.uncheckItems
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanredor.android.AppLauncher
import com.lanredor.android.AppLauncher.texts
import com.lanredor.android.ComposeScreen.current
import com.lanredor.android.ComposeScreen.nodes
import com.lanredor.android.ComposeScreen.settle
import com.lanredor.android.ComposeScreen.shelf
import com.lanredor.android.ComposeScreen.show
import com.lanredor.android.ComposeScreen.texts
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MContributor
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationContributor
import com.lanredor.android.ui.BookListActivity
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.SearchActivity
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode gives Compose nodes real layout bounds, which bar() and rows() filter on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BookshelfTest {

    private val database get() = CantookDatabase.getInstance(AppLauncher.application)
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L

    /** Three books: a finished audiobook, an EPUB not started and a PDF being read. */
    @Before
    fun addBooks() = runBlocking(Dispatchers.IO) {
        // Dates are relative to now, giving the newest-first order Alpha (1 day ago), Gamma (2
        // days), Beta (3 days) that the Date added sort is checked against.
        val now = System.currentTimeMillis()
        add("Alpha", MediaType.READIUM_AUDIOBOOK, "Ann", 1.0, Date(now - day))
        add("Beta", MediaType.EPUB, "Carol", 0.0, Date(now - 3 * day))
        add("Gamma", MediaType.PDF, "Bob", 0.4, Date(now - 2 * day))
    }

    /**
     * Inserts one publication and its own contributor row, then links them. finished is true only
     * when progression is exactly 1.0, so Alpha is the only finished book and Gamma sits at 0.4.
     */
    private fun add(title: String, type: MediaType, author: String, progression: Double, created: Date) {
        // The DAO returns the new row id as a Long, narrowed to Int for the association row.
        val id = database.publicationDao().insertPublication(
            MPublication(title = title, href = "/books/$title", type = type.toString(), created = created,
                updated = created, progression = progression, finished = progression == 1.0)
        ).toInt()
        val authorId = database.contributorDao().insertContributor(MContributor(name = author)).toInt()
        database.publicationContributorDao().insertAssociation(MPublicationContributor(publication_id = id, contributor_id = authorId))
    }

    @After
    fun closeDatabase() = AppLauncher.closeDatabase()

    @Test
    fun theShelfIsSortedAndFilteredAndKeepsItsFilters() {
        // Built directly rather than through openMain so the controller can be paused, stopped and
        // destroyed later in the test.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        show(main.get().apply { selectBookshelf() })
        assertEquals(listOf("Alpha", "Beta", "Gamma"), shelf())
        // Back with the sheet open closes the sheet, not the app.
        bar()[1].config[SemanticsActions.OnClick].action!!()
        settle()
        main.get().onBackPressedDispatcher.onBackPressed()
        settle()
        assertFalse(main.get().isFinishing)
        // Date added orders newest first, which matches the dates set in addBooks.
        click("Date added")
        assertEquals(listOf("Alpha", "Gamma", "Beta"), shelf())
        click("Title")
        assertEquals(listOf("Alpha", "Beta", "Gamma"), shelf())

        // Each type tap takes that type off the shelf, so removing PDF and Audiobook leaves only
        // the EPUB Beta. Tapping both again puts them back.
        click("PDF")
        click("Audiobook")
        assertEquals(listOf("Beta"), shelf())
        click("PDF")
        click("Audiobook")
        // With Not started (Beta, progression 0) and Finished (Alpha) removed, only Gamma at 0.4
        // remains.
        click("Not started")
        click("Finished")
        assertEquals(listOf("Gamma"), shelf())
        // The filters are kept: a new main screen shows the same books.
        main.pause().stop().destroy()
        // The new activity reads the stored filters, so it still shows only Gamma.
        openMain()
        assertEquals(listOf("Gamma"), shelf())
    }

    @Test
    fun aBookIsFoundByItsAuthor() {
        val main = openMain()
        // Each author row shows a name followed by a numeric count, which is the shape rows()
        // matches.
        click("Authors")
        assertEquals(listOf("Ann", "Bob", "Carol"), rows())
        // Index 0 of bar() is the search icon. Tapping it starts SearchActivity, which follow
        // picks up from main.
        bar()[0].config[SemanticsActions.OnClick].action!!()
        val search = show(AppLauncher.follow(main)) as SearchActivity
        // Fires the keyboard search action. The query "bo" leaves only Bob, and neither Ann nor
        // Carol is returned.
        search.findViewById<EditText>(R.id.search_text).apply { setText("bo") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settle()
        assertEquals(listOf("Bob"), rows())
        // Tapping the author opens BookListActivity titled with the name and listing only that
        // author's books, here Gamma.
        click("Bob")
        val list = show(AppLauncher.follow(search))
        assertEquals(BookListActivity::class.java, list.javaClass)
        assertEquals("Bob", (list as BookListActivity).supportActionBar?.title)
        assertEquals(listOf("Gamma"), shelf())
    }

    @Test
    fun aBookIsFoundByItsTitle() {
        val main = openMain()
        bar()[0].config[SemanticsActions.OnClick].action!!()
        val search = show(AppLauncher.follow(main))
        // "amm" occurs only in Gamma's title.
        search.findViewById<EditText>(R.id.search_text).apply { setText("amm") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settle()
        // Measuring and laying out at 1080 × 1920 makes the RecyclerView bind its rows, since
        // childCount counts only laid-out children.
        val list = search.findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        assertEquals(listOf("Gamma"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() })
    }

    @Test
    fun collectionsAreCreatedRenamedAndDeleted() {
        openMain()
        click("Collections")
        // Add opens a name prompt whose field type() fills, and OK saves the collection.
        click("Add")
        type("Favourites")
        click("OK")
        assertEquals(listOf("Favourites"), rows())
        // More options is the row's menu. Rename and Delete act on the single collection, and
        // Delete takes effect with no confirmation.
        click("More options")
        click("Rename")
        type("Best")
        click("OK")
        assertEquals(listOf("Best"), rows())
        click("More options")
        click("Delete")
        assertEquals(emptyList<String>(), rows())
    }

    @Test
    fun aBooksSheetMarksItReadPutsItInACollectionTakesItOutAndDeletesIt() {
        openMain()
        click("Collections")
        click("Add")
        type("Favourites")
        click("OK")
        // Back to the book list, where a long press on each book opens its sheet.
        click("Books")
        // Alpha and Beta both go into Favourites, which is item 0 of the dialog's list because it
        // is the only collection.
        for (title in listOf("Alpha", "Beta")) {
            clickInSheet(title, "Edit collections")
            clickView(sheet().requireView(), "Edit collections")
            (ShadowDialog.getLatestDialog() as MaterialDialog).apply { checkItems(intArrayOf(0)) }.getActionButton(WhichButton.POSITIVE).performClick()
            settle()
        }
        // Unchecking item 0 takes Alpha back out, leaving only Beta in Favourites.
        clickInSheet("Alpha", "Edit collections")
        clickView(sheet().requireView(), "Edit collections")
        (ShadowDialog.getLatestDialog() as MaterialDialog).apply { uncheckItems(intArrayOf(0)) }.getActionButton(WhichButton.POSITIVE).performClick()
        settle()
        // After Mark as read, the same book's sheet offers Mark as unread, showing that the
        // finished flag changed.
        clickInSheet("Beta", "Mark as read")
        longClick("Beta")
        assertTrue(texts(sheet().requireView()).contains("Mark as unread"))
        sheet().dismiss()

        // Delete asks for confirmation in a MaterialDialog, and its positive button removes Gamma.
        clickInSheet("Gamma", "Delete")
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        settle()
        assertEquals(listOf("Alpha", "Beta"), shelf())

        click("Collections")
        // Opening Favourites starts another activity from current, and that activity lists only
        // Beta.
        click("Favourites")
        show(AppLauncher.follow(current))
        assertEquals(listOf("Beta"), shelf())
    }

    private fun longClick(title: String) {
        // Takes the last node in nodes() order that carries the text and a long-click action, then
        // lets the screen settle.
        nodes().last { title in it.texts() && SemanticsActions.OnLongClick in it.config }.config[SemanticsActions.OnLongClick].action!!()
        settle()
    }

    /**
     * The book sheet is the DialogFragment tagged "Dialog" on the current activity. The cast fails
     * if none is shown.
     */
    private fun sheet() = (current as AppCompatActivity).supportFragmentManager.findFragmentByTag("Dialog") as DialogFragment

    /** Opens the sheet of the book [title] and taps its row [row]. */
    private fun clickInSheet(title: String, row: String) {
        longClick(title)
        clickView(sheet().requireView(), row)
    }

    /**
     * Starts at the first shown view whose text matches, then climbs parents until one has a click
     * listener, since the text often sits inside a clickable row.
     */
    private fun clickView(root: View, text: String) {
        var view = root.findViewsWithText(text) ?: error("No $text")
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        settle()
    }

    /**
     * Collects matches with the platform findViewsWithText and FIND_VIEWS_WITH_TEXT, then keeps
     * the first visible one, or null.
     */
    private fun View.findViewsWithText(text: String): View? = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull { it.isShown }



    /**
     * Sets up MainActivity, switches it to the bookshelf tab and hands it to show() so later node
     * lookups read its composition.
     */
    private fun openMain(): Activity = show(Robolectric.buildActivity(MainActivity::class.java).setup().get().also { it.selectBookshelf() })

    private fun Activity.selectBookshelf() {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_bookshelf
    }

    /** The bar's icons, which have no text: search, then the sort and filter sheet. */
    private fun bar() = nodes().filter { SemanticsActions.OnClick in it.config && it.texts().isEmpty() && it.boundsInRoot.top < 56 }

    /** The names of the listed authors, categories or collections. */
    private fun rows() = nodes().filter { it.boundsInRoot.width > 0 }.filter { node -> node.children.any { "More options" in it.texts() } || node.texts().size == 2 && node.texts()[1].let { it.isNotEmpty() && it.all(Char::isDigit) } }
        .map { it.texts().first() }

    /**
     * Uses the last matching node, so when the same text appears twice, as a list row and a sheet
     * entry, the later one in nodes() order is tapped.
     */
    private fun click(text: String) {
        val node = nodes().last { text in it.texts() && SemanticsActions.OnClick in it.config }
        node.config[SemanticsActions.OnClick].action!!()
        settle()
    }

    /**
     * Sets text on the last node in nodes() order that accepts SetText, such as the collection
     * name field of an open prompt.
     */
    private fun type(text: String) {
        nodes().last { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        settle()
    }
}
