/*
 * Checks the home list of the main screen under Robolectric. Each test first seeds the app's
 * database, with publication rows or with sign-in rows and their saved credentials, and blocks
 * until that is done. It then builds MainActivity and polls with waitUntil, because the list's
 * blocks arrive asynchronously from the database and the network. blocks() and books() force a
 * layout of the outer and inner RecyclerViews so that their children exist, and they key them by
 * header and book title. The database is closed after every test, and the catalogue test stops its
 * local OpdsCatalogServer in a finally block.
 */
package com.lanredor.android.ui.home

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.AppLauncher
import com.lanredor.android.ComposeScreen
import com.lanredor.android.ComposeScreen.texts
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.opds.auth.AuthenticationActivity
import com.lanredor.android.ui.opds.auth.AuthenticationCredentialsDao
import com.lanredor.android.ui.opds.auth.AuthenticationService
import com.lanredor.android.ui.opds.auth.Credentials
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import opdsserver.OpdsCatalogServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The home section of the main screen: the library's sections and the signed-in catalogues' shelves. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {

    /**
     * A getter, so every use reads AppLauncher's current application instead of one captured when
     * the test instance was built.
     */
    private val app get() = AppLauncher.application
    private val database get() = CantookDatabase.getInstance(app)
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000. The Long literal keeps products
     * such as 3 * day in Long arithmetic.
     */
    private val day = 24 * 60 * 60 * 1000L

    /**
     * Runs after every test, including failed ones, so the next test does not reuse this test's
     * database.
     */
    @After
    fun closeDatabase() = AppLauncher.closeDatabase()

    @Test
    fun aReadBookAndOneExpiringInThreeDaysShowInTheirSectionsAndAHeaderOpensItsList() {
        // One timestamp serves as the reference for every date in this test, so the offsets stay
        // consistent: created three days ago, updated yesterday, expiring in three days.
        val now = System.currentTimeMillis()
        // Inserts on Dispatchers.IO and blocks the test thread until both rows are written, so the
        // activity is built only after they exist.
        runBlocking(Dispatchers.IO) {
            // A progression of 0.5 marks the book as partly read. It is expected in "Recently
            // read" only.
            add(MPublication(title = "Read book", href = "/books/read", type = MediaType.EPUB.toString(),
                created = Date(now - 3 * day), updated = Date(now - day), progression = 0.5))
            // Expires three days from now and was created yesterday. It is expected under both
            // "Expiring soon" and "Recently added".
            add(MPublication(title = "Due book", href = "/books/due", type = MediaType.EPUB.toString(),
                created = Date(now - day), updated = Date(now - day), expires = Date(now + 3 * day)))
        }
        val main = openHome()
        // Polls until exactly three blocks are laid out. The blocks fill in asynchronously, so an
        // earlier check could see fewer.
        waitUntil { main.blocks().size == 3 }
        // Keys are header titles and values are the titles from each block's inner list. Map
        // equality ignores order, so only the contents are compared.
        assertEquals(
            mapOf("Expiring soon" to listOf("Due book"), "Recently read" to listOf("Read book"), "Recently added" to listOf("Due book")),
            main.blocks().mapValues { (_, block) -> block.books() },
        )

        // A click on the block's home_title view opens that section's full list as a new screen.
        main.blocks().getValue("Expiring soon").findViewById<View>(R.id.home_title).performClick()
        val list = ComposeScreen.show(AppLauncher.follow(main))
        assertEquals("Expiring soon", list.title)
        // A book's first text is its expiry mark.
        assertEquals(listOf(true), ComposeScreen.nodes().filter { SemanticsActions.OnLongClick in it.config }.map { "Due book" in it.texts() })
    }

    @Test
    fun aLongPressOnABookOfASectionsListOpensItsSheet() {
        // Created yesterday, which places it in the "Recently added" block.
        val added = Date(System.currentTimeMillis() - day)
        runBlocking(Dispatchers.IO) { add(MPublication(title = "New book", href = "/books/new", type = MediaType.EPUB.toString(), created = added, updated = added)) }
        val main = openHome()
        // Waits only for the block to exist, not for its books, because the test then opens the
        // block's full list.
        waitUntil { "Recently added" in main.blocks() }
        main.blocks().getValue("Recently added").findViewById<View>(R.id.home_title).performClick()
        // The cast is needed to reach supportFragmentManager, where the sheet is looked up.
        val list = ComposeScreen.show(AppLauncher.follow(main)) as AppCompatActivity
        // A finger held on the book, in the middle of its cover.
        val book = ComposeScreen.nodes().single { SemanticsActions.OnLongClick in it.config }.boundsInWindow.center
        // The same uptime is the downTime of both events, so the later ACTION_UP belongs to the
        // same gesture as this ACTION_DOWN.
        val down = SystemClock.uptimeMillis()
        // Only the press is sent at first. The sheet is awaited while the finger is still held, so
        // the long press is recognised from the hold and not from a release.
        list.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, book.x, book.y, 0))
        // The as? cast gives null until a fragment tagged "Dialog" is added, which keeps await
        // polling.
        val sheet = AppLauncher.await { list.supportFragmentManager.findFragmentByTag("Dialog") as? BookInfoBottomSheetDialogFragment }
        // The release at the same point ends the held gesture after the sheet has appeared.
        list.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, book.x, book.y, 0))
        ComposeScreen.settle()
        // The dialog exists once the fragment has shown it. The !! fails the test if it does not.
        assertTrue(sheet.dialog!!.isShowing)
        assertTrue("New book" in AppLauncher.texts(sheet.requireView()))
    }

    @Test
    fun aSignedInCataloguesShelfShowsItsBooksARefusedOneAsksToSignInAndAFailingOneOffersRetry() {
        // Serves the files under src/test/resources/opds. The relative path resolves against the
        // test's working directory, and start() returns the server so its baseUrl can be read.
        val server = OpdsCatalogServer(File("src/test/resources/opds")).start()
        // The try/finally stops the server even when an assertion or a wait fails.
        try {
            // Each call stores a basic-type Authentication row keyed by the catalogue's
            // authentication document URL, together with saved credentials for user "reader".
            signIn("${server.baseUrl}/basic/authentication.json", "Stand-in library")
            signIn("${server.baseUrl}/closed/authentication.json", "Closed library")
            // The wrong stored password makes this catalogue's block show a Sign in button instead
            // of books.
            signIn("${server.baseUrl}/oauth/authentication.json", "Stand-in OAuth library", password = "wrong")
            val main = openHome()
            // Each catalogue's shelf loads on its own, so each expected state is awaited
            // separately by its header title: books, a retry button, or a sign-in button.
            waitUntil { main.blocks()["Stand-in library"]?.books() == listOf("The Awaited Book") }
            waitUntil { main.blocks()["Closed library"]?.findViewById<View>(R.id.retry_btn)?.isShown == true }
            waitUntil { main.blocks()["Stand-in OAuth library"]?.findViewById<View>(R.id.sign_in_btn)?.isShown == true }

            // A finger on Sign in, scrolled into the window: the stored password is refused again, so the sign-in screen opens.
            val list = main.findViewById<RecyclerView>(R.id.recyclerView).apply { requestLayout() }
            // Lets the main looper process the layout request made just above.
            shadowOf(Looper.getMainLooper()).idle()
            // Scrolls by one full list height, bringing the later blocks, where the Sign in button
            // is, into the window.
            list.scrollBy(0, list.height)
            // Runs the binding and layout the scroll posted before the button is looked up.
            shadowOf(Looper.getMainLooper()).idle()
            // The !! fails the test if no view showing "Sign in" is found in the window.
            val signIn = AppLauncher.find(main.window.decorView, "Sign in")!!
            // getLocationInWindow fills in the button's top-left corner in window coordinates.
            // Adding half its width and height aims the tap at its centre.
            val at = IntArray(2).also { signIn.getLocationInWindow(it) }
            AppLauncher.tap(main.window.decorView, at[0] + signIn.width / 2f, at[1] + signIn.height / 2f)
            // Polls until the app records a started activity. Its component must be the sign-in
            // screen.
            assertEquals(AuthenticationActivity::class.java.name, AppLauncher.await { shadowOf(app).nextStartedActivity }.component!!.className)
        } finally {
            server.close()
        }
    }

    /**
     * Runs on the caller's thread. Every caller wraps it in runBlocking(Dispatchers.IO).
     */
    private fun add(publication: MPublication) = database.publicationDao().insertPublication(publication)

    /**
     * Blocks until both the Authentication row and the credentials are stored. The password
     * defaults to "secret", and the username is always "reader".
     */
    private fun signIn(identifier: String, title: String, password: String = "secret") = runBlocking {
        database.authenticationDao().insert(Authentication(identifier = identifier, title = title, type = AuthenticationService.basicType))
        AuthenticationCredentialsDao(app).saveCredentials(Credentials.BasicCredentials("reader", password), identifier)
    }

    /** The main screen, on its first section: home. */
    private fun openHome(): Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The home list's blocks, by their header's title. */
    private fun Activity.blocks(): Map<String, View> {
        // measure(0, 0) passes unspecified specs, then layout fixes a 1080 × 1920 box. Only blocks
        // that fit in that box become children and appear in the map.
        val list = findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        // associateBy keeps the last view for a repeated title. Every child must contain a
        // tv_title, or the lookup throws.
        return (0 until list.childCount).map { list.getChildAt(it) }.associateBy { it.findViewById<TextView>(R.id.tv_title).text.toString() }
    }

    /** The titles of a block's books. */
    private fun View.books(): List<String> {
        // A hidden inner list, as in a block showing retry or sign-in, gives an empty list.
        // isShown also requires every ancestor to be visible.
        val books = findViewById<RecyclerView>(R.id.recyclerView).takeIf { it.isShown } ?: return emptyList()
        books.measure(0, 0)
        // Lays the inner list out 1080 × 400, so only the books that fit that strip are counted.
        books.layout(0, 0, 1080, 400)
        return (0 until books.childCount).map { books.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }
    }

    /** Lets the main thread, the database's and the network's threads run until [done] holds. */
    private fun waitUntil(done: () -> Boolean) {
        // At most 3000 rounds with a 20 ms sleep each, about one minute of sleeping before the
        // final check.
        repeat(3000) {
            // Runs the main-looper tasks the background threads have posted, such as loaded
            // results delivered to the UI.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Gives the database and network threads time to make progress between polls.
            Thread.sleep(20)
        }
        // A last check after the rounds run out. It fails with "timed out" if the condition still
        // does not hold.
        assertTrue("timed out", done())
    }
}
