/*
 * Runs the app's onboarding under Robolectric against a local OPDS catalogue server. Each test
 * sets a branding JSON, starts the app through its launcher, drives the step fragments by their
 * buttons, and then checks what reaches the main screen or the database. The helpers wait by
 * pumping the main looper while the server's and Room's threads work, and they follow the
 * activities the app starts. After each test the server and database are closed and the branding
 * is reset, because static fields keep the database and the view models' factory across tests.
 */
package com.lanredor.android

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.Process
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.textfield.TextInputLayout
import com.lanredor.android.AppLauncher.await
import com.lanredor.android.AppLauncher.click
import com.lanredor.android.BookFiles.epub
import com.lanredor.android.ComposeScreen.shelf
import com.lanredor.android.ComposeScreen.show
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.catalogs.CatalogRegistryActivity
import com.lanredor.android.ui.onboarding.AddCatalogFragment
import com.lanredor.android.ui.onboarding.AddPublicationsFragment
import com.lanredor.android.ui.onboarding.AgreementsFragment
import com.lanredor.android.ui.onboarding.IntroductionFragment
import com.lanredor.android.ui.onboarding.LoginFragment
import com.lanredor.android.ui.onboarding.MigrationFromAldikoClassicFragment
import com.lanredor.android.ui.onboarding.OnboardingActivity
import com.lanredor.android.ui.onboarding.OnboardingStepFragment
import com.lanredor.android.widgets.AppSettingsDialogFragment
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import opdsserver.OpdsCatalogServer
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.StorageVolumeBuilder

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * JUnit creates a new instance for each test method, so each test gets its own server, which
     * close shuts down.
     */
    private val server = OpdsCatalogServer(File("src/test/resources/opds")).start()
    private val app get() = AppLauncher.application

    @After
    fun close() {
        server.close()
        // Without this, the next test's screens would open the database this test left behind in
        // static fields.
        AppLauncher.closeDatabase()
        useBranding(null)
    }

    private fun useBranding(json: JSONObject?) = AppLauncher.useBranding(json)

    /**
     * single() fails unless exactly one step fragment is attached, so a step left behind by a
     * transition shows up as an error.
     */
    private fun OnboardingActivity.step() = supportFragmentManager.fragments.filterIsInstance<OnboardingStepFragment>().single()

    /**
     * Clicks the button, then opens any activities that click started; returns the last one
     * opened, which is this one when none started.
     */
    private fun Activity.press(button: Int): Activity {
        findViewById<Button>(button)!!.performClick()
        return AppLauncher.follow(this)
    }

    /** Lets the main thread and the network's and database's threads run until [done] holds. */
    private fun waitUntil(done: () -> Boolean) {
        // 3000 rounds with a 20 ms sleep each allow about a minute; the sleep gives other threads
        // time to post their work before the next idle.
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    /** Waits for the activity this one starts for a result that [matches], passing over those started before. */
    private fun Activity.startedForResult(matches: (Intent) -> Boolean): Intent {
        var started: Intent? = null
        waitUntil {
            // Each pass takes the started-for-result intents from the queue until one matches;
            // those passed over are consumed and not seen again.
            started = generateSequence { shadowOf(this).nextStartedActivityForResult?.intent }.firstOrNull(matches)
            started != null
        }
        return started!!
    }

    @Test
    fun firstStartWalksThroughEachStepToTheMainScreenSkippingSomeAndSecondStartSkipsThem() {
        // Starts from the app's bundled branding with the extra boolean flag set, which this test
        // needs in order to reach the migration step at the end.
        val branding = JSONObject(app.assets.open("branding.json").bufferedReader().readText()).put("aldiko", true)
        // The catalogue source and the books feed point at the local server, so the add-catalogue
        // and add-books steps load from it.
        branding.getJSONObject("onboarding")
            .put("addCatalog", JSONObject().put("source", "${server.baseUrl}/registry.json"))
            .put("addPublicationsFromFeed", "${server.baseUrl}/opds1/books.atom")
        useBranding(branding)

        val onboarding = AppLauncher.start() as OnboardingActivity
        assertTrue(onboarding.step() is IntroductionFragment)
        // The first two steps move on with the primary button; the sign-in step is skipped with
        // the secondary one.
        onboarding.press(R.id.btn_primary)
        assertTrue(onboarding.step() is AgreementsFragment)
        onboarding.press(R.id.btn_primary)
        assertTrue(onboarding.step() is LoginFragment)
        onboarding.press(R.id.btn_secondary)

        // The source is a catalogue registry: its screen opens, and its answer moves on.
        assertTrue(onboarding.step() is AddCatalogFragment)
        // The click is not followed, so the registry screen is never opened; the test answers its
        // request itself below.
        onboarding.findViewById<Button>(R.id.btn_primary).performClick()
        val registry = onboarding.startedForResult { it.component?.className == CatalogRegistryActivity::class.java.name }
        // The registry's request gets RESULT_OK with no data, and idling the looper then lets the
        // step move on.
        shadowOf(onboarding).receiveResult(registry, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(onboarding.step() is AddPublicationsFragment)
        val grid = onboarding.findViewById<RecyclerView>(R.id.recyclerView)
        // The book grid fills from the server's feed; the test waits for at least two items so the
        // feed has loaded before moving on.
        waitUntil { grid.adapter!!.itemCount >= 2 }
        onboarding.press(R.id.btn_primary)

        assertTrue(onboarding.step() is MigrationFromAldikoClassicFragment)
        // Skipping the migration asks for confirmation, and the positive button confirms it;
        // following the activity then reaches the main screen.
        onboarding.press(R.id.btn_secondary)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(MainActivity::class.java, AppLauncher.follow(onboarding).javaClass)

        // A second launch goes straight to the main screen, which shows that the first start
        // recorded the steps as done.
        assertEquals(MainActivity::class.java, AppLauncher.start().javaClass)
    }

    /** Opens the activity the last one started. */
    @Suppress("UNCHECKED_CAST")
    private fun next(): Activity {
        // await pumps the main looper until the app has started an activity, which is then built
        // and taken through setup.
        val intent = await { shadowOf(app).nextStartedActivity }
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /**
     * Fills in the sign-in form the app opened and submits it; the username is fixed, and only the
     * password changes between tries.
     */
    private fun signIn(form: Activity, password: String) {
        form.findViewById<EditText>(R.id.usernameInput).setText("reader")
        form.findViewById<EditText>(R.id.passwordInput).setText(password)
        form.findViewById<View>(R.id.loginButton).performClick()
    }

    @Test
    fun theSignInStepSignsInToTheBrandingsCatalogueWhoseAccountSettingsThenLists() {
        // The login step names an authentication document on the local server, and the branding
        // embeds a title for it that the accounts list is checked for at the end.
        val id = "${server.baseUrl}/basic/authentication.json"
        val embedded = JSONObject().put("authentications", JSONArray().put(JSONObject().put("identifier", id).put("title", "Stand-in library")))
        useBranding(JSONObject().put("onboarding", JSONObject().put("login", JSONArray().put(id))).put("data", JSONObject().put("embedded", embedded)))
        val onboarding = AppLauncher.start() as OnboardingActivity
        click(onboarding.window.decorView, app.getString(R.string.sign_in))
        // A wrong password makes the app open the form again, and its password field shows the
        // invalid-login error.
        signIn(next(), "wrong")
        val retry = next()
        assertEquals(app.getString(R.string.login_invalid), retry.findViewById<TextInputLayout>(R.id.passwordInputLayout).error)
        signIn(retry, "secret")
        // After the right password a dialog appears, and its positive button is pressed.
        await { ShadowDialog.getLatestDialog() as? MaterialDialog }.getActionButton(WhichButton.POSITIVE).performClick()

        // await repeats follow until the last activity opened is MainActivity.
        val main = await { AppLauncher.follow(onboarding) as? MainActivity }
        main.findViewById<View>(R.id.nav_settings).performClick()
        val sheet = await { main.supportFragmentManager.findFragmentByTag(AppSettingsDialogFragment.TAG) as DialogFragment? }.requireDialog()
        // The settings sheet is Compose content, so its Accounts entry is found among the
        // semantics nodes of its window's views, and its click action is invoked directly.
        views(sheet.window!!.decorView).filterIsInstance<ViewRootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
            .first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == "Accounts" }.config[SemanticsActions.OnClick].action!!.invoke()
        val accounts = AppLauncher.follow(main)
        // The accounts screen must list the branding's embedded title once the sign-in has been
        // stored.
        await { "Stand-in library" in AppLauncher.texts(accounts.window.decorView) }
    }

    @Test
    fun aBookTappedInTheAddBooksStepIsDownloadedAndOnTheBookshelfAfterOnboarding() {
        // A second server serves the temporary folder: a copy of the second feed file, and an EPUB
        // at free/3.epub for the download to fetch.
        File("src/test/resources/opds/opds1/books-2.atom").copyTo(File(folder.root, "books-2.atom"))
        epub(File(folder.newFolder("free"), "3.epub"), "The Free Book")
        val books = OpdsCatalogServer(folder.root).start()
        // finally closes this second server even when an assertion fails; the class's own server
        // is closed in close.
        try {
            useBranding(JSONObject().put("onboarding", JSONObject().put("addPublicationsFromFeed", "${books.baseUrl}/books-2.atom")))
            val onboarding = AppLauncher.start() as OnboardingActivity
            // Tapping the book opens its details screen, where the download button is pressed.
            click(onboarding.window.decorView, "The Free Book")
            click(next().window.decorView, app.getString(R.string.download))
            // Done is pressed only once the database holds a publication, so the bookshelf is
            // checked after the download has been stored.
            await { runBlocking { CantookDatabase.getInstance(app).publicationDao().getPublicationsFlow().first() }.isNotEmpty() }
            click(onboarding.window.decorView, app.getString(R.string.done))

            val main = AppLauncher.follow(onboarding)
            main.findViewById<View>(R.id.nav_bookshelf).performClick()
            // show lays out the Compose bookshelf, so that shelf() can read the grid's titles.
            show(main)
            assertEquals(listOf("The Free Book"), shelf())
        } finally {
            books.close()
        }
    }

    /** The system's storage documents (Storage Access Framework) of the folders under [base], as its folder picker gives them. */
    class FolderDocumentsProvider : ContentProvider() {
        /**
         * Nothing to set up: base is given by the test before the provider is registered.
         */
        override fun onCreate() = true

        /** A folder's children. */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
            // A document ID is a path relative to base; each child's ID is the parent's ID, a
            // slash and the file name, so IDs stay valid paths for openFile.
            val parent = DocumentsContract.getDocumentId(uri)
            return MatrixCursor(arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME)).apply {
                File(base, parent).listFiles()?.forEach { addRow(arrayOf("$parent/${it.name}", it.name)) }
            }
        }

        /**
         * The file is opened read-only, whatever mode is asked for.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(base, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY)

        /**
         * No MIME type is reported, and writes are refused: insert gives null, while delete and
         * update change no rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

        companion object {
            /**
             * The authority of the platform's external storage documents provider, so that tree
             * URIs built for the picker resolve to this provider in the test.
             */
            const val AUTHORITY = "com.android.externalstorage.documents"
            /**
             * Must be set before the provider answers a query; reading a lateinit property before
             * it is set throws.
             */
            lateinit var base: File
        }
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * The texts of the Compose content in the activity's windows, taken from the merged semantics
     * nodes, with each node's texts joined.
     */
    private fun Activity.texts() = views(window.decorView).filterIsInstance<ViewRootForTest>()
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
        .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }

    /** Presses "Import files" and picks the folder [name]. */
    private fun Activity.importFrom(name: String) {
        findViewById<Button>(R.id.btn_primary).performClick()
        val picker = startedForResult { it.action == Intent.ACTION_OPEN_DOCUMENT_TREE }
        // The tree URI's document ID is the folder's name, which the provider resolves against
        // base.
        val tree = DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, name)
        shadowOf(this).receiveResult(picker, Activity.RESULT_OK, Intent().setData(tree))
    }

    /**
     * A one-page PDF, so the importer reads a real file.
     */
    private fun pdf(file: File) = PDDocument().use { it.addPage(PDPage()); it.save(file) }

    @Test
    fun theImportStepImportsTheOldAppsBooksAndRefusesAFolderWithoutItsLibrary() {
        useBranding(JSONObject().put("aldiko", true))
        // base is set before the provider is registered, because its queries read it.
        FolderDocumentsProvider.base = folder.root
        Robolectric.setupContentProvider(FolderDocumentsProvider::class.java, FolderDocumentsProvider.AUTHORITY)
        // The device's shared storage, where the picker starts.
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolumeBuilder("primary", folder.root, "Shared storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build()
        )
        val onboarding = AppLauncher.start() as OnboardingActivity

        // A folder holding a PDF but no library.db is refused, and the refusal text appears in the
        // step's Compose content.
        pdf(File(folder.newFolder("Downloads"), "sea.pdf"))
        onboarding.importFrom("Downloads")
        val refusal = app.getString(R.string.classic_migration_database_not_found_error)
        waitUntil { refusal in onboarding.texts() }

        val books = folder.newFolder("eBooks")
        pdf(File(books, "sea.pdf"))
        pdf(File(File(books, "Fiction").apply { mkdir() }, "storm.pdf"))
        // library.db has the old app's tables; of its three books, the third has no file in the
        // folder, and the second is in collection 7.
        SQLiteDatabase.openOrCreateDatabase(File(books, "library.db"), null).use { old ->
            listOf(
                "CREATE TABLE books (_id INTEGER PRIMARY KEY, title TEXT, author TEXT, href TEXT, sample INTEGER, finished INTEGER, " +
                    "expiration INTEGER, rating INTEGER, created INTEGER, updated INTEGER, current_bookmark_id INTEGER)",
                "CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, book_id INTEGER, href TEXT, progression REAL, total_progression REAL, " +
                    "highlight_type TEXT, highlight_color TEXT, note TEXT, created INTEGER, updated INTEGER)",
                "CREATE TABLE collections (_id INTEGER PRIMARY KEY, name TEXT)",
                "CREATE TABLE labels (_id INTEGER PRIMARY KEY, name TEXT)",
                "CREATE TABLE book_collections (book_id INTEGER, collection_id INTEGER)",
                "CREATE TABLE book_labels (book_id INTEGER, label_id INTEGER)",
                "INSERT INTO books (_id, title, author, href, finished, rating) VALUES " +
                    "(1, 'The Sea', 'Ada Writer', '/storage/emulated/0/eBooks/sea.pdf', 1, 4), " +
                    "(2, 'The Storm', NULL, '/storage/emulated/0/eBooks/Fiction/storm.pdf', 0, NULL), " +
                    "(3, 'Lost', NULL, '/storage/emulated/0/eBooks/lost.pdf', 0, NULL)",
                "INSERT INTO collections VALUES (7, 'Favourites')",
                "INSERT INTO book_collections VALUES (2, 7)",
            ).forEach(old::execSQL)
        }
        onboarding.importFrom("eBooks")
        // The file of the third book is not there: the user is asked to locate it, and skips it.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        // Skipping the missing book completes the import, and the step then finishes the activity.
        waitUntil { onboarding.isFinishing }

        val database = CantookDatabase.getInstance(app)
        val library = runBlocking { database.publicationDao().getPublicationsFlow().first() }.associateBy { it.publication.title }
        // Only the two books whose files exist are imported.
        assertEquals(setOf("The Sea", "The Storm"), library.keys)
        val sea = library.getValue("The Sea")
        assertEquals("Ada Writer", sea.authors)
        // The finished flag is kept, the old rating 4 is expected as 0.8, and href must point at a
        // file that exists.
        assertTrue(sea.publication.finished && sea.publication.rating == 0.8 && File(sea.publication.href).isFile)
        val storm = library.getValue("The Storm").publication
        // The old collection membership carries over under the collection's name.
        assertEquals(listOf("Favourites"), runBlocking { database.publicationCollectionDao().getCollectionsForPublication(storm.id) }.map { it.name })
    }
}
