/*
 * Checks book import end to end under Robolectric, from the file picker and from catalogue
 * downloads into the publication database. Tests start the app through AppLauncher, then either
 * hand files to MainActivity as if they were chosen in the system document picker, or download
 * from an OpdsCatalogServer that serves the temporary "served" folder. Each test then waits on the
 * main looper until a toast, a dialog or the database shows the outcome. While downloads run, this
 * object is registered on EventBus so that DownloadModel progress values collect in a list.
 */
package com.lanredor.android.utils

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.lanredor.android.AppLauncher
import com.lanredor.android.R
import com.lanredor.android.BookFiles.epub
import com.lanredor.android.bean.DownloadModel
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.extensions.readium.fetchLink
import com.lanredor.android.widgets.AppSettingsDialogFragment
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import opdsserver.OpdsCatalogServer
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.readium.r2.shared.opds.Availability
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.opds.availability
import org.readium.r2.shared.util.http.HttpClient
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BookImportTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val app get() = AppLauncher.application
    private val database get() = CantookDatabase.getInstance(app)
    /**
     * Both are lazy, so the folder is created and the server started only when first touched, for
     * example by reading server.baseUrl.
     */
    private val served by lazy { folder.newFolder("served") }
    private val server by lazy { OpdsCatalogServer(served).start() }

    @Before
    fun onboardingDone() {
        AppLauncher.skipOnboarding()
    }

    @After
    fun closeDatabase() {
        // Stops the served catalogue before the database is closed.
        server.close()
        AppLauncher.closeDatabase()
    }

    /** Lets the main thread and the import's background work run until [done]. */
    private fun waitUntil(done: () -> Boolean) {
        // 3000 rounds with a 20 ms sleep give the work about 60 seconds. Idling the looper
        // delivers the results that background work posts to the main thread, and the sleep lets
        // those background threads move on.
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("Timed out")
    }

    /**
     * Reads only the first emission of the publications flow, which is the library as it stands
     * now.
     */
    private fun library() = runBlocking { database.publicationDao().getPublicationsFlow().first() }

    /**
     * Flattens the view tree depth-first, including the root itself, so Compose roots and input
     * layouts can be found inside dialogs.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** Picks [files] through the settings sheet's "Import files" row. */
    private fun pick(main: MainActivity, vararg files: File) {
        // Selecting the settings tab opens AppSettingsDialogFragment. Idling the looper lets that
        // fragment transaction commit before the fragment is looked up by tag.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_settings
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = (main.supportFragmentManager.findFragmentByTag(AppSettingsDialogFragment.TAG) as DialogFragment).requireDialog()
        // Compose content sits in views that implement ViewRootForTest. The unmerged semantics
        // tree is searched for the node whose text is "Import files", and its click action is
        // invoked directly.
        views(sheet.window!!.decorView).filterIsInstance<ViewRootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
            .first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == "Import files" }
            .config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
        // The click must have started an activity for result. That request is taken here and
        // checked to be an ACTION_OPEN_DOCUMENT picker.
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val uris = files.map { Uri.fromFile(it) }
        val result = Intent().apply {
            // Several picked files come back as ClipData: the first uri builds the clip and the
            // others are added as items. first() needs at least one file.
            clipData = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        }
        // Delivers RESULT_OK with the clip to the pending request, as the picker itself would.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, result)
    }

    @Test
    fun picksAnEpubAndAPdfIntoTheLibraryAndRefusesAFileThatIsNoBook() {
        val main = AppLauncher.start() as MainActivity
        // A plain text file must be refused with the invalid_publication toast rather than stored.
        pick(main, folder.newFile("notes.txt").apply { writeText("Not a book") })
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.invalid_publication) }

        val pdf = folder.newFile("report.pdf")
        // Writes three blank pages with title and author metadata. The PDF's library title and
        // authors are then expected to come from this metadata.
        PDDocument().use { document ->
            repeat(3) { document.addPage(PDPage()) }
            document.documentInformation.title = "Annual Report"
            document.documentInformation.author = "Pat Clerk"
            document.save(pdf)
        }
        // Picks an EPUB and a PDF together in one pick.
        pick(main, epub(folder.newFile("sea.epub"), "The Sea"), pdf)
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.publication_added) }

        val books = library().associateBy { it.publication.title }
        assertEquals(setOf("The Sea", "Annual Report"), books.keys)
        assertEquals("Ada Writer", books.getValue("The Sea").authors)
        assertEquals("Pat Clerk", books.getValue("Annual Report").authors)
        val sea = books.getValue("The Sea").publication
        assertEquals("application/epub+zip", sea.type)
        // After import, cover and href are paths to local files.
        assertTrue(File(sea.cover!!).isFile && File(sea.href).isFile)
        // Subjects are stored apart from the publication and looked up by its id.
        assertEquals(listOf("Fiction", "Sea stories"), runBlocking { database.publicationSubjectDao().getSubjectsForBook(sea.id).map { it.name } })
        assertEquals("application/pdf", books.getValue("Annual Report").publication.type)

        // What the reader will read: the reading order, the table of contents and the resources.
        val publication = runBlocking { ReadiumService.getInstance(app).open(sea, false).getOrThrow() }
        assertEquals(listOf("Chapter 1", "Chapter 2", "Chapter 3"), publication.tableOfContents.map { it.title })
        assertEquals(3, publication.readingOrder.size)
        // Index 1 is the second item in the reading order, so its text must name chapter2.xhtml.
        assertTrue(runBlocking { publication.get(publication.readingOrder[1]).readAsString().getOrThrow() }.contains("Text of chapter2.xhtml"))
    }

    @Test
    fun refusesADamagedEpubAndImportsTheNextOne() {
        val main = AppLauncher.start() as MainActivity
        // Keeps only the first third of the bytes, for example 1000 of a 3000-byte file, so that
        // the archive is cut short.
        val damaged = epub(folder.newFile("cut.epub"), "Cut Short").apply { writeBytes(readBytes().let { it.copyOf(it.size / 3) }) }
        pick(main, damaged)
        // A damaged EPUB gets book_import_failed, not invalid_publication, and leaves the library
        // empty. The next pick shows that a failed import does not block later ones.
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.book_import_failed) }
        assertTrue(library().isEmpty())

        pick(main, epub(folder.newFile("sea.epub"), "The Sea"))
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.publication_added) }
        assertEquals(listOf("The Sea"), library().map { it.publication.title })
    }

    /**
     * Filled by onDownload while this object is registered on EventBus. Events with null progress
     * are skipped.
     */
    private val progress = mutableListOf<Double>()

    @Subscribe
    fun onDownload(model: DownloadModel) {
        model.progress?.let { progress.add(it) }
    }

    @Test
    fun downloadsAnOpenAccessBookWithProgressAndABorrowedOneIntoTheLibrary() {
        AppLauncher.start()
        // The filler makes the file large enough for several progress events, which the check on
        // progress size below needs.
        epub(File(served, "sea.epub"), "The Sea", filler = 200_000)
        epub(File(served, "loan.epub"), "On Loan")
        // The answer to a borrow request: the loan's self link, and an acquisition link carrying a
        // ready availability.
        File(served, "borrow.json").writeText("""{"metadata": {"identifier": "urn:loan", "title": "On Loan"}, "links": [
            {"rel": "self", "href": "{base}/loan-entry.json", "type": "application/opds-publication+json"},
            {"rel": "http://opds-spec.org/acquisition", "href": "{base}/loan.epub", "type": "application/epub+zip",
             "properties": {"availability": {"state": "ready", "until": "2099-01-01T00:00:00Z"}}}]}""")
        val downloads = FileDownloadUtilities.getInstance(app)
        EventBus.getDefault().register(this)
        try {
            // A catalogue entry whose only link is an open-access acquisition, so download can
            // take it directly.
            val openAccess = Publication(Manifest.fromJSON(JSONObject("""{"metadata": {"identifier": "urn:sea", "title": "The Sea"},
                "links": [{"rel": "http://opds-spec.org/acquisition/open-access", "href": "${server.baseUrl}/sea.epub", "type": "application/epub+zip"}]}"""))!!)
            downloads.download(openAccess.links.single(), openAccess)
            waitUntil { library().size == 1 }
            // Progress must have more than two values, never go down and end at 1.0.
            assertTrue(progress.size > 2 && progress.zipWithNext().all { (a, b) -> a <= b } && progress.last() == 1.0)

            // The catalogue answers a borrow with the publication, ready, and its acquisition link.
            val catalogue = Publication(Manifest.fromJSON(JSONObject("""{"metadata": {"identifier": "urn:loan", "title": "On Loan"},
                "links": [{"rel": "http://opds-spec.org/acquisition/borrow", "href": "${server.baseUrl}/borrow.json", "type": "application/opds-publication+json"}]}"""))!!)
            // Follows the borrow link and parses the catalogue's JSON answer as the borrowed
            // publication.
            val response = runBlocking { fetchLink(HttpClient.createHttpClient(app), catalogue.links.single()).getOrThrow() }
            val borrowed = Publication(Manifest.fromJSON(JSONObject(String(response.body)))!!)
            // Only the acquisition link in the answer carries availability, so it is the one to
            // download.
            val acquisition = borrowed.links.first { it.properties.availability != null }
            assertEquals(Availability.State.READY, acquisition.properties.availability!!.state)
            downloads.download(acquisition, borrowed)
            waitUntil { library().size == 2 }
        } finally {
            // Unregisters in finally, so a failed wait does not leave this object subscribed for
            // later tests.
            EventBus.getDefault().unregister(this)
        }
        val loan = library().single { it.publication.identifier == "urn:loan" }.publication
        assertEquals("On Loan", loan.title)
        // The stored source is the loan's self link, not the href of the EPUB that was downloaded.
        assertEquals("${server.baseUrl}/loan-entry.json", loan.source)
    }

    @Test
    fun anLcpProtectedBookIsRefusedAfterItsPassphrase() {
        val main = AppLauncher.start() as MainActivity
        epub(File(served, "protected.epub"), "Locked")
        // A licence whose publication link points to the served EPUB, with a passphrase hint for
        // the user.
        File(served, "licence.lcpl").writeText("""{"id": "licence-1", "provider": "https://library.test",
            "encryption": {"user_key": {"text_hint": "Your library card number"}},
            "links": [{"rel": "publication", "href": "${server.baseUrl}/protected.epub", "type": "application/epub+zip"}]}""")
        val catalogue = Publication(Manifest.fromJSON(JSONObject("""{"metadata": {"identifier": "urn:locked", "title": "Locked"}, "links": []}"""))!!)
        runBlocking {
            // The catalogue's passphrase "hashed" is passed in, and the test expects it to be
            // refused.
            FileDownloadUtilities.getInstance(main).downloadAndImportLCPFile(main, "${server.baseUrl}/licence.lcpl", "hashed", catalogue, null)
        }
        // The catalogue's passphrase was refused: the user is asked, and told it was not correct.
        waitUntil { main.supportFragmentManager.findFragmentByTag("LcpAuthenticationDialogFragment") != null }
        val dialog = main.supportFragmentManager.findFragmentByTag("LcpAuthenticationDialogFragment") as DialogFragment
        // The authentication dialog has exactly one input layout, and it shows the
        // invalid-passphrase error.
        val layout = views(dialog.requireView()).filterIsInstance<TextInputLayout>().single()
        assertEquals(app.getString(R.string.lcp_invalid_passphrase_message), layout.error)
        // After the dialog is dismissed, the book must be refused with a toast and nothing may be
        // added to the library.
        dialog.dismiss()

        waitUntil { ShadowToast.getTextOfLatestToast() == "This book is protected with Readium LCP, which this app cannot unlock." }
        assertTrue(library().isEmpty())
    }
}
