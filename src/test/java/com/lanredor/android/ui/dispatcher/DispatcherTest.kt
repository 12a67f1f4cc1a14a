package com.lanredor.android.ui.dispatcher

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.lanredor.android.AppLauncher
import com.lanredor.android.R
import com.lanredor.android.BookFiles
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.extensions.android.intArgument
import com.lanredor.android.widgets.ProtectedBookBottomSheetDialogFragment
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import opdsserver.OpdsCatalogServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Links and files that other apps hand to this one (DispatcherActivity's filters). */
@RunWith(RobolectricTestRunner::class)
class DispatcherTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val app get() = AppLauncher.application

    @Before
    fun onboardingDone() = AppLauncher.skipOnboarding()

    @After
    fun closeDatabase() = AppLauncher.closeDatabase()


    /**
     * Flattens the view tree depth first, parent before children, so text anywhere in a window can
     * be searched.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun anOpdsLinkOpensTheCatalogue() {
        OpdsCatalogServer(File("src/test/resources/opds")).start().use { server ->
            val link = server.baseUrl.replace("http://", "opds://") + "/opds1/root.atom"
            val catalogue = AppLauncher.deliver(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            assertTrue(catalogue is OPDSActivity)
            // New books is text expected from the served root feed once it has loaded.
            waitUntil { views(catalogue.window.decorView).any { it is TextView && it.isShown && it.text.toString() == "New books" } }
        }
    }

    @Test
    fun aBookFileIsImportedAndOneLockedByAnotherDrmOpensOnTheProtectedBookNotice() {
        // An EPUB whose archive also carries a META-INF/rights.xml entry.
        val book = BookFiles.epub(folder.newFile("locked.epub"), "Locked", extra = mapOf("META-INF/rights.xml" to "<rights/>"))
        val main = AppLauncher.deliver(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "application/epub+zip")) as MainActivity
        // Reads the first emission of the publications flow on each call, so polling sees new
        // imports.
        val library = { runBlocking { CantookDatabase.getInstance(app).publicationDao().getPublicationsFlow().first() } }
        waitUntil { library().isNotEmpty() }
        // single() also checks that the import produced exactly one book.
        val locked = library().single().publication
        assertEquals("Locked", locked.title)

        BookOpenUtilities.getInstance(main).openBook(main, locked)
        waitUntil { main.supportFragmentManager.findFragmentByTag(ProtectedBookBottomSheetDialogFragment.TAG) != null }
        val sheet = main.supportFragmentManager.findFragmentByTag(ProtectedBookBottomSheetDialogFragment.TAG) as DialogFragment
        // Compose text lives in semantics, not TextViews. Each Compose root in the sheet's dialog
        // window yields the Text of its merged nodes, joined into one string per node.
        val texts = { views(sheet.requireDialog().window!!.decorView).filterIsInstance<ViewRootForTest>()
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }.mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() } }
        // The notice fills in asynchronously, so its error text is polled before Share is checked.
        waitUntil { app.getString(R.string.open_adobe_file_error) in texts() }
        assertTrue(texts().contains(app.getString(R.string.share)))
    }

    @Test
    fun anIntArgumentMissingFromItsBundleReadsAsItsDefault() {
        // The protected-book notice reads its book's id through the same delegate.
        val fragment = object : Fragment() { val page by intArgument(7) }.apply { arguments = Bundle() }
        assertEquals(7, fragment.page)
    }

    private fun waitUntil(done: () -> Boolean) {
        AppLauncher.await(done)
    }
}
