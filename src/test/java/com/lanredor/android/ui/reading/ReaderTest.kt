package com.lanredor.android.ui.reading

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.lanredor.android.AppLauncher
import com.lanredor.android.R
import com.lanredor.android.bean.ImportBook
import com.lanredor.android.bean.event.ImportBookEvent
import com.lanredor.android.data.AppSettings
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.reading.toc.TocActivity
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.onboarding.OnboardingPreferences
import com.lanredor.android.widgets.GoToPositionDialogFragment
import java.io.File
import java.time.Duration
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReaderTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val app get() = AppLauncher.application
    private val database get() = CantookDatabase.getInstance(app)

    @Before
    fun onboardingDone() {
        OnboardingPreferences(app).apply {
            isIntroDone = true
            markAgreementAccepted("https://ebiblio.lanredor.com/terms-of-service")
            markAgreementAccepted("https://ebiblio.lanredor.com/privacy-policy")
        }
    }

    @After
    fun closeDatabase() {
        readers.forEach { it.pause().stop().destroy() }
        runBlocking { AppSettings(app).setPreferBottomSheetNav(true) }
        // Runs the frames still asked for, which the next test's main thread would not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        AppLauncher.closeDatabase()
    }

    /** An EPUB of three chapters (the first three positions long) with its navigation document. */
    private fun epub(): File = folder.newFile("sea.epub").apply {
        ZipOutputStream(outputStream()).use { zip ->
            fun entry(name: String, text: String) = zip.run { putNextEntry(ZipEntry(name)); write(text.toByteArray()) }
            entry("mimetype", "application/epub+zip")
            entry("META-INF/container.xml", """<container xmlns="urn:oasis:names:tc:opendocument:xmlns:container" version="1.0"><rootfiles>
                <rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            val chapters = (1..3).map { "chapter$it.xhtml" }
            entry("OEBPS/content.opf", """<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="id">
                <metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier id="id">urn:test:sea</dc:identifier>
                <dc:title>The Sea</dc:title><dc:creator>Ada Writer</dc:creator></metadata>
                <manifest><item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>
                ${chapters.joinToString("") { """<item id="$it" href="$it" media-type="application/xhtml+xml"/>""" }}</manifest>
                <spine>${chapters.joinToString("") { """<itemref idref="$it"/>""" }}</spine></package>""")
            entry("OEBPS/nav.xhtml", """<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops"><body>
                <nav epub:type="toc"><ol>${chapters.joinToString("") { """<li><a href="$it">Chapter ${it[7]}</a></li>""" }}</ol></nav></body></html>""")
            chapters.forEach { entry("OEBPS/$it", """<html xmlns="http://www.w3.org/1999/xhtml"><body><p>Text of $it</p>${if (it == chapters[0]) "<p>${"wave ".repeat(450)}</p>" else ""}</body></html>""") }
        }
    }

    private fun waitUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("Timed out")
    }

    /** Imports the EPUB as picked files are imported; returns its row. The reader shows its bars inline. */
    private fun importBook(): MPublication {
        AppLauncher.start()
        runBlocking { AppSettings(app).setPreferBottomSheetNav(false) }
        EventBus.getDefault().post(ImportBookEvent(listOf(ImportBook(ImportBook.Type.FILE, epub().path, MediaType.EPUB))))
        waitUntil { library().isNotEmpty() }
        return library().single()
    }

    private fun library() = runBlocking { database.publicationDao().getPublicationsFlow().first() }.map { it.publication }

    /** Opens [book] as the shelf does; returns the reader it starts. */
    private fun open(book: MPublication): EpubActivity {
        val shelf = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        BookOpenUtilities.getInstance(shelf).openBook(shelf, book)
        var started: Intent? = null
        waitUntil { shadowOf(shelf).nextStartedActivity?.also { started = it } != null }
        return Robolectric.buildActivity(EpubActivity::class.java, started).setup().also { readers.add(it) }.get().also { waitUntil { shown(it).isNotEmpty() } }
    }

    /** The readers opened, closed after each test with their bars. */
    private val readers = mutableListOf<ActivityController<EpubActivity>>()

    private fun navigator(reader: EpubActivity) = reader.supportFragmentManager.findFragmentByTag("navigator") as EpubNavigatorFragment

    private fun shown(reader: EpubActivity) = views(navigator(reader).requireView()).filterIsInstance<TextView>().single().text.toString()

    private fun position(reader: EpubActivity) = navigator(reader).currentLocator.value.locations.position

    private fun model(reader: EpubActivity) = ViewModelProvider(reader)[ReaderViewModel::class.java]

    /** Taps the navigator at [x] (0 to 1) across its width. */
    private fun tap(reader: EpubActivity, x: Float) {
        val view = navigator(reader).requireView().apply { layout(0, 0, 900, 1600) }
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, 900 * x, 800f, 0))
        }
        waitUntil { model(reader).state.value.locator == navigator(reader).currentLocator.value }
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun nodes(root: View): List<SemanticsNode> = views(root).filterIsInstance<ViewRootForTest>()
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    /** Clicks the node of [root] whose text or description is [label], once it is shown. */
    private fun click(root: View, label: String) {
        fun node() = nodes(root).firstOrNull {
            it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == label ||
                it.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString() == label
        }
        waitUntil { node() != null }
        node()!!.config[SemanticsActions.OnClick].action!!.invoke()
        waitUntil { true }
    }

    /** Runs the reader's menu entry [entry]. */
    private fun menu(reader: EpubActivity, entry: (ReaderViewModel.Actions) -> ReaderViewModel.Action?) {
        entry(runBlocking { model(reader).actions.first() })!!.action()
        waitUntil { true }
    }

    @Test
    fun readsTurnsPagesJumpsFromTheTableOfContentsAndToAPositionAndGoesBack() {
        val reader = open(importBook())
        assertTrue(shown(reader).startsWith("Text of chapter1.xhtml"))
        assertEquals(1, position(reader))

        tap(reader, 0.9f)
        tap(reader, 0.9f)
        assertEquals(3, position(reader))
        tap(reader, 0.9f)
        waitUntil { shown(reader).startsWith("Text of chapter2.xhtml") }
        tap(reader, 0.1f)
        assertEquals(3, position(reader))

        menu(reader) { it.tableOfContents }
        val tocIntent = shadowOf(reader).nextStartedActivityForResult.intent
        val toc = Robolectric.buildActivity(TocActivity::class.java, tocIntent).setup().get()
        click(toc.window.decorView, "Chapter 3")
        assertTrue(toc.isFinishing)
        shadowOf(reader).receiveResult(tocIntent, shadowOf(toc).resultCode, shadowOf(toc).resultIntent)
        waitUntil { shown(reader).startsWith("Text of chapter3.xhtml") }
        assertEquals(5, position(reader))

        menu(reader) { it.goToPosition }
        val dialog = (reader.supportFragmentManager.findFragmentByTag(GoToPositionDialogFragment.TAG) as DialogFragment).requireDialog().window!!.decorView
        nodes(dialog).first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("2"))
        click(dialog, "Go")
        waitUntil { position(reader) == 2 }

        // Back to chapter 3, forward to position 2 again, through the reader's bar.
        tap(reader, 0.5f)
        assertEquals(false, model(reader).state.value.fullscreen)
        click(reader.window.decorView, "Go back")
        waitUntil { position(reader) == 5 }
        click(reader.window.decorView, "Go forward")
        waitUntil { position(reader) == 2 }
    }

    @Test
    fun bookmarksAreAddedListedAndGoneToAndTheBookReopensWhereItWasLeft() {
        val book = importBook()
        val reader = open(book)
        tap(reader, 0.5f)
        click(reader.window.decorView, "Add or remove a bookmark")
        tap(reader, 0.9f)
        tap(reader, 0.9f)
        tap(reader, 0.9f)
        click(reader.window.decorView, "Add or remove a bookmark")
        tap(reader, 0.9f)
        click(reader.window.decorView, "Add or remove a bookmark")
        waitUntil { model(reader).isBookmarked.value }
        click(reader.window.decorView, "Add or remove a bookmark")
        waitUntil { !model(reader).isBookmarked.value }
        val bookmarks = runBlocking { database.bookmarkDao().observeBookmarksForBook(book.id).first() }
        assertEquals(listOf(1, 4), bookmarks.map { it.locator.locations.position })
        assertEquals(listOf("Chapter 1", "Chapter 2"), bookmarks.map { it.locator.title })

        menu(reader) { it.bookmarks }
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Chapter 1")
        waitUntil { position(reader) == 1 }
        tap(reader, 0.9f)
        assertEquals(2, position(reader))
        reader.finish()

        val reopened = open(book)
        assertEquals(2, position(reopened))
        assertTrue(shown(reopened).startsWith("Text of chapter1.xhtml"))
    }

    @Test
    fun anExpiredLoanIsRefusedWithItsMessage() {
        val book = importBook()
        runBlocking { database.publicationDao().updateExpiresTime(book.id, Date(System.currentTimeMillis() - 1000)) }
        val shelf = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        BookOpenUtilities.getInstance(shelf).openBook(shelf, runBlocking { database.publicationDao().getPublicationById(book.id) })
        waitUntil { true }
        assertEquals(app.getString(R.string.book_has_expired), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(shelf).nextStartedActivity)
    }

    @Test
    fun readsAloudPausesMovesOnAndWithoutAnEngineShowsItsError() {
        val reader = open(importBook())
        menu(reader) { it.readAloud }
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        // The engine reports each sentence done at once: paused as soon as the first is spoken.
        while (engine.spokenTextList.isEmpty()) { shadowOf(Looper.getMainLooper()).runOneTask(); Thread.sleep(5) }
        val sheet = ShadowDialog.getLatestDialog()
        fun button(label: Int) = views(sheet.window!!.decorView).filterIsInstance<Button>().single { it.text == app.getString(label) }
        button(R.string.reader_tts_play_pause).performClick()
        waitUntil { true }
        assertEquals(listOf("Text of chapter1.xhtml"), engine.spokenTextList)

        button(R.string.reader_tts_next).performClick()
        waitUntil { views(sheet.window!!.decorView).any { it is TextView && it.text.startsWith("wave wave") } }
        assertEquals(1, engine.spokenTextList.size)
        button(R.string.reader_tts_play_pause).performClick()
        waitUntil { engine.spokenTextList.size == 4 }
        assertEquals(listOf("Text of chapter2.xhtml", "Text of chapter3.xhtml"), engine.spokenTextList.drop(2))
        sheet.dismiss()

        menu(reader) { it.readAloud }
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.ERROR)
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.reader_tts_error_initialization) }
    }
}
