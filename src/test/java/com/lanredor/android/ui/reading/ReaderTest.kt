/*
 * Drives the reading screens end to end under Robolectric. Each test writes a book into a
 * TemporaryFolder, either a three-chapter EPUB or a three-page PDF made with PDFBox. It imports
 * the book through the same event picked files use, opens it as the shelf does, and then reads,
 * taps, opens menus and clicks Compose semantics actions. The page is the single TextView inside
 * the fragment tagged "navigator", and the position comes from the navigator's current locator.
 * tap() waits until the view model's locator matches the navigator's. Results of started screens,
 * such as the table of contents and the annotation list, are handed back with receiveResult. Every
 * opened reader is kept in readers and torn down in @After.
 */
package com.lanredor.android.ui.reading

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.text.Spannable
import android.text.style.BackgroundColorSpan
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.view.KeyEvent
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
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
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanredor.android.AppLauncher
import com.lanredor.android.R
import com.lanredor.android.bean.ImportBook
import com.lanredor.android.bean.event.ImportBookEvent
import com.lanredor.android.data.AppSettings
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.pdf.PdfActivity
import com.lanredor.android.ui.annotations.AnnotationListActivity
import com.lanredor.android.ui.reading.toc.TocActivity
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.onboarding.OnboardingPreferences
import com.lanredor.android.ui.common.GoToPositionBottomSheetDialogFragment
import com.lanredor.android.ui.common.paletteColors
import com.lanredor.android.widgets.BookReadingBottomSheetDialogFragment
import com.lanredor.android.widgets.CustomThemeBottomSheetDialogFragment
import com.lanredor.android.widgets.GoToPositionDialogFragment
import com.lanredor.android.widgets.PresentationSettingsDialog
import com.lanredor.android.widgets.ReadingOptionsDialogFragment
import java.io.File
import java.time.Duration
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem
import org.readium.r2.navigator.Navigator
import org.readium.r2.navigator.pdf.PdfNavigatorFragment
import org.readium.r2.navigator.presentation.PresentationKey
import org.readium.r2.shared.publication.presentation.Presentation
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenu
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
        // Takes each reader through pause, stop and destroy, in lifecycle order.
        readers.forEach { it.pause().stop().destroy() }
        // Restores bottom-sheet navigation, which one test switches off through "Reading options".
        runBlocking { AppSettings(app).setPreferBottomSheetNav(true) }
        // Runs the frames still asked for, which the next test's main thread would not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Closed last, after the readers, which may still write to it while they stop.
        AppLauncher.closeDatabase()
    }

    /** An EPUB of three chapters (the first three positions long) with its navigation document. */
    private fun epub(): File = folder.newFile("sea.epub").apply {
        // use closes the zip stream, which completes the archive.
        ZipOutputStream(outputStream()).use { zip ->
            fun entry(name: String, text: String) = zip.run { putNextEntry(ZipEntry(name)); write(text.toByteArray()) }
            // The mimetype entry comes first, as the EPUB container format requires.
            entry("mimetype", "application/epub+zip")
            entry("META-INF/container.xml", """<container xmlns="urn:oasis:names:tc:opendocument:xmlns:container" version="1.0"><rootfiles>
                <rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            // The names chapter1.xhtml to chapter3.xhtml, in spine order.
            val chapters = (1..3).map { "chapter$it.xhtml" }
            // The title "The Sea" and creator "Ada Writer" reappear later as the shared
            // annotations' subject, "The Sea - Ada Writer".
            entry("OEBPS/content.opf", """<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="id">
                <metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier id="id">urn:test:sea</dc:identifier>
                <dc:title>The Sea</dc:title><dc:creator>Ada Writer</dc:creator></metadata>
                <manifest><item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>
                ${chapters.joinToString("") { """<item id="$it" href="$it" media-type="application/xhtml+xml"/>""" }}</manifest>
                <spine>${chapters.joinToString("") { """<itemref idref="$it"/>""" }}</spine></package>""")
            // Character 7 of "chapterN.xhtml" is the digit, which gives the link titles "Chapter
            // 1" to "Chapter 3".
            entry("OEBPS/nav.xhtml", """<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops"><body>
                <nav epub:type="toc"><ol>${chapters.joinToString("") { """<li><a href="$it">Chapter ${it[7]}</a></li>""" }}</ol></nav></body></html>""")
            // Only chapter 1 gets 450 extra "wave " words. The tests expect it to span positions 1
            // to 3, with chapters 2 and 3 at positions 4 and 5.
            chapters.forEach { entry("OEBPS/$it", """<html xmlns="http://www.w3.org/1999/xhtml"><body><p>Text of $it</p>${if (it == chapters[0]) "<p>${"wave ".repeat(450)}</p>" else ""}</body></html>""") }
        }
    }


    /** Imports the book (the EPUB unless told) as picked files are imported; returns its row. */
    private fun importBook(file: File = epub(), mediaType: MediaType = MediaType.EPUB): MPublication {
        // AppLauncher is started before the event is posted, so the import is carried out.
        AppLauncher.start()
        // Posts one FILE entry, the same event the file picker's import sends.
        EventBus.getDefault().post(ImportBookEvent(listOf(ImportBook(ImportBook.Type.FILE, file.path, mediaType))))
        // Waits for the first row. single() then requires that only one was imported.
        waitUntil { library().isNotEmpty() }
        return library().single()
    }

    /**
     * The first value of the publications flow, reduced to its publication rows.
     */
    private fun library() = runBlocking { database.publicationDao().getPublicationsFlow().first() }.map { it.publication }

    /** Opens [book] as the shelf does; returns the reader it starts, once it shows its page or closes. */
    private fun open(book: MPublication): BaseReadingActivity<*> {
        // A bare FragmentActivity stands in for the shelf, as the context openBook starts the
        // reader from.
        val shelf = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        BookOpenUtilities.getInstance(shelf).openBook(shelf, book)
        var started: Intent? = null
        // nextStartedActivity consumes each intent. Intents without bookIdExtra are dropped, and
        // the first reader intent is kept.
        waitUntil { shadowOf(shelf).nextStartedActivity?.takeIf { it.hasExtra(BaseReadingActivity.bookIdExtra) }?.also { started = it } != null }
        // The reader's class is taken from the intent, since EPUBs and PDFs open different
        // activities.
        @Suppress("UNCHECKED_CAST") val reader = Class.forName(started!!.component!!.className) as Class<BaseReadingActivity<*>>
        // The controller is recorded for teardown. The wait then ends when the reader either
        // refuses the book and finishes, or shows text.
        return Robolectric.buildActivity(reader, started).setup().also { readers.add(it) }.get().also { waitUntil { it.isFinishing || shown(it).isNotEmpty() } }
    }

    /** The readers opened, closed after each test with their bars. */
    private val readers = mutableListOf<ActivityController<BaseReadingActivity<*>>>()

    /**
     * The !! fails the test if no navigator fragment is attached.
     */
    private fun navigator(reader: BaseReadingActivity<*>) = reader.supportFragmentManager.findFragmentByTag("navigator")!!

    /**
     * single() fails when the navigator holds no TextView or more than one.
     */
    private fun page(reader: BaseReadingActivity<*>) = views(navigator(reader).requireView()).filterIsInstance<TextView>().single()

    private fun shown(reader: BaseReadingActivity<*>) = page(reader).text.toString()

    /**
     * The position is nullable. assertEquals compares it boxed against the expected Int.
     */
    private fun position(reader: BaseReadingActivity<*>) = (navigator(reader) as Navigator).currentLocator.value.locations.position

    /**
     * ViewModelProvider on the activity returns the ReaderViewModel already in its store, not a
     * new one.
     */
    private fun model(reader: BaseReadingActivity<*>) = ViewModelProvider(reader)[ReaderViewModel::class.java]

    /** Taps the window where a finger would on the page: at [x] (0 to 1) across it, halfway down. */
    private fun tap(reader: BaseReadingActivity<*>, x: Float) {
        // The navigator's view frames the page, so fractions of its width map to page edges.
        val page = navigator(reader).requireView()
        val at = IntArray(2).also { page.getLocationInWindow(it) }
        AppLauncher.tap(reader.window.decorView, at[0] + page.width * x, at[1] + page.height / 2f)
        // Waits until the view model's locator matches the navigator's, so any page turn the tap
        // caused has been recorded before callers assert.
        waitUntil { model(reader).state.value.locator == (navigator(reader) as Navigator).currentLocator.value }
    }

    /** Whether the window, drawn as the screen shows it, shows the page's first line: glyphs stand out from its ground there. */
    private fun showsText(reader: BaseReadingActivity<*>): Boolean {
        val window = reader.window.decorView
        // Draws the whole window into a bitmap. This needs the native graphics mode that the tests
        // using it declare.
        val screen = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888).also { window.draw(Canvas(it)) }
        val text = page(reader)
        val at = IntArray(2).also { text.getLocationInWindow(it) }
        // The first line's top in window coordinates: the view's y plus its top padding.
        val top = at[1] + text.totalPaddingTop
        // Samples every pixel across the view over the first line's height. A 1080 px wide view
        // and a 40 px line give 43,200 pixels.
        val line = (top until top + text.layout.getLineBottom(0)).flatMap { y -> (at[0] until at[0] + text.width).map { x -> screen.getPixel(x, y) } }
        // The most frequent colour on the line is taken as the background.
        val ground = line.groupingBy { it }.eachCount().maxBy { it.value }.key
        // Any channel differing from the background by more than 60 counts as ink. Black text on
        // white differs by 255 on every channel.
        return line.any { pixel -> listOf(Color::red, Color::green, Color::blue).any { abs(it(pixel) - it(ground)) > 60 } }
    }

    /**
     * A pre-order, depth-first flattening: each view comes before its descendants.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Only Compose roots carry semantics. Merged nodes give a button's label on the clickable node
     * itself.
     */
    private fun nodes(root: View): List<SemanticsNode> = views(root).filterIsInstance<ViewRootForTest>()
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    /** Clicks the node of [root] whose text or description is [label], once it is shown. */
    private fun click(root: View, label: String) {
        // Matches a node's first text entry, or all its content descriptions joined, against the
        // label.
        fun node() = nodes(root).firstOrNull {
            it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == label ||
                it.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString() == label
        }
        waitUntil { node() != null }
        // Invokes the OnClick action directly rather than sending a touch, so position and
        // visibility do not matter.
        node()!!.config[SemanticsActions.OnClick].action!!.invoke()
        waitUntil { true }
    }

    /** Runs the reader's menu entry [entry]. */
    private fun menu(reader: BaseReadingActivity<*>, entry: (ReaderViewModel.Actions) -> ReaderViewModel.Action?) {
        // Takes the first value of the actions flow. The !! fails the test if the chosen entry is
        // absent.
        entry(runBlocking { model(reader).actions.first() })!!.action()
        waitUntil { true }
    }

    /** The window of the dialog shown under [tag]. */
    private fun dialog(reader: BaseReadingActivity<*>, tag: String) =
        (reader.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog().window!!.decorView

    /** Opens the reader's menu sheet with a tap in the middle of the page, swipes it up and runs its entry [label]. */
    private fun menu(reader: BaseReadingActivity<*>, label: String) {
        // A tap at mid-width turns no page and brings up the menu sheet.
        tap(reader, 0.5f)
        val sheet = reader.supportFragmentManager.findFragmentByTag(BookReadingBottomSheetDialogFragment.TAG) as DialogFragment
        (sheet.requireDialog() as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // Clicked by label inside the sheet's own window, since the sheet is a separate window.
        click(dialog(reader, BookReadingBottomSheetDialogFragment.TAG), label)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun readsTurnsPagesJumpsFromTheTableOfContentsAndToAPositionAndGoesBack() {
        // A fresh book opens at position 1, the start of chapter 1.
        val reader = open(importBook())
        assertTrue(shown(reader).startsWith("Text of chapter1.xhtml"))
        // The text must really be drawn, not just present in the view.
        assertTrue(showsText(reader))
        assertEquals(1, position(reader))

        // Two right-edge taps move from 1 to 2 and then to 3, all still within chapter 1.
        tap(reader, 0.9f)
        tap(reader, 0.9f)
        assertEquals(3, position(reader))
        // A third tap crosses into chapter 2, at position 4.
        tap(reader, 0.9f)
        waitUntil { shown(reader).startsWith("Text of chapter2.xhtml") }
        // A left-edge tap goes back, to position 3.
        tap(reader, 0.1f)
        assertEquals(3, position(reader))

        menu(reader, "Table of contents")
        // The table of contents was started for a result, so its intent is taken from that record.
        val tocIntent = shadowOf(reader).nextStartedActivityForResult.intent
        val toc = Robolectric.buildActivity(TocActivity::class.java, tocIntent).setup().get()
        // Choosing a chapter finishes the table of contents with that chapter as its result.
        click(toc.window.decorView, "Chapter 3")
        assertTrue(toc.isFinishing)
        // Hands the result back to the reader as the system would.
        shadowOf(reader).receiveResult(tocIntent, shadowOf(toc).resultCode, shadowOf(toc).resultIntent)
        waitUntil { shown(reader).startsWith("Text of chapter3.xhtml") }
        // Chapter 3 starts at position 5.
        assertEquals(5, position(reader))

        menu(reader, "Go to position")
        val dialog = dialog(reader, GoToPositionDialogFragment.TAG)
        // Types "2" through the field's SetText action.
        nodes(dialog).first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("2"))
        click(dialog, "Go")
        waitUntil { position(reader) == 2 }

        // Back to chapter 3, forward to position 2 again, through the reader's bar, shown inline.
        menu(reader, "Reading options")
        // Switches bottom-sheet navigation off, so the next middle tap shows the reader's own bar.
        // @After switches it back on.
        click(dialog(reader, ReadingOptionsDialogFragment.TAG), "Bottom-sheet navigation")
        tap(reader, 0.5f)
        // fullscreen is false while the bar is visible.
        assertEquals(false, model(reader).state.value.fullscreen)
        click(reader.window.decorView, "Go back")
        // Back returns to position 5, where the jump to position 2 began.
        waitUntil { position(reader) == 5 }
        click(reader.window.decorView, "Go forward")
        waitUntil { position(reader) == 2 }
    }

    /** A PDF of three pages, "Page 1" to "Page 3", whose outline leads to the third; when [damaged], its first page's compressed content is not. */
    private fun pdf(damaged: Boolean = false): File = folder.newFile("report.pdf").apply {
        // use closes the PDFBox document after it is saved.
        PDDocument().use { document ->
            (1..3).forEach { number ->
                val page = PDPage().also { document.addPage(it) }
                // Writes "Page n" in 24 pt Helvetica, 72 pt from the left and 700 pt up from the
                // bottom of each page.
                PDPageContentStream(document, page).use { it.beginText(); it.setFont(PDType1Font.HELVETICA, 24f); it.newLineAtOffset(72f, 700f); it.showText("Page $number"); it.endText() }
            }
            // When damaged, writes fixed bytes and text straight into the first page's raw content
            // stream, bypassing its encoding.
            if (damaged) document.getPage(0).cosObject.getCOSStream(COSName.CONTENTS).createRawOutputStream().use { it.write(byteArrayOf(0x78, 0x9c.toByte()) + "damaged page".toByteArray()) }
            // One outline entry, "Conclusion", pointing at page index 2, the third page.
            document.documentCatalog.documentOutline = PDDocumentOutline().apply { addLast(PDOutlineItem().apply { title = "Conclusion"; setDestination(document.getPage(2)) }) }
            // Saves into this file, the one newFile created.
            document.save(this)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPdfShowsItsPagesGoesToTheOutlinesPageAndReopensWhereItWasLeft() {
        // The media type is given, so the import treats the file as a PDF.
        val book = importBook(pdf(), MediaType.PDF)
        val reader = open(book)
        assertTrue(reader is PdfActivity)
        // Waits until some Compose text equals the given label, such as the page counter.
        fun label(text: String) = waitUntil { nodes(reader.window.decorView).any { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == text } }
        assertEquals("Page 1", shown(reader).trim())
        assertTrue(showsText(reader))
        // A middle tap shows the bar with the "1 / 3" page counter.
        tap(reader, 0.5f)
        label("1 / 3")
        tap(reader, 0.9f)
        waitUntil { shown(reader).trim() == "Page 2" }

        // Picks the table-of-contents action from the view model instead of through the sheet.
        menu(reader) { it.tableOfContents }
        val tocIntent = shadowOf(reader).nextStartedActivityForResult.intent
        val toc = Robolectric.buildActivity(TocActivity::class.java, tocIntent).setup().get()
        click(toc.window.decorView, "Conclusion")
        shadowOf(reader).receiveResult(tocIntent, shadowOf(toc).resultCode, shadowOf(toc).resultIntent)
        waitUntil { shown(reader).trim() == "Page 3" }
        label("3 / 3")
        // The finished reader stays in readers and is torn down after the test.
        reader.finish()

        val reopened = open(book)
        // The reopened book resumes on the third page, where it was left.
        assertEquals(3, position(reopened))
        assertEquals("Page 3", shown(reopened).trim())

        // Scroll, picked in the open reader's presentation settings, reaches its navigator at once.
        menu(reopened, "Presentation settings")
        click(dialog(reopened, PresentationSettingsDialog.TAG), "Scroll")
        // Reads the settings the navigator is configured with right now.
        val settings = (navigator(reopened) as PdfNavigatorFragment).configuration.settings.settings
        // The overflow key holds the scrolled value with no reopening.
        assertEquals(Presentation.Overflow.SCROLLED.value, settings[PresentationKey.OVERFLOW.key])
    }

    @Test
    fun aDamagedPdfIsRefusedWithTheReadersMessage() {
        val reader = open(importBook(pdf(damaged = true), MediaType.PDF))
        // A page that cannot be rendered makes the reader finish itself.
        assertTrue(reader.isFinishing)
        assertEquals(app.getString(R.string.rendering_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bookmarksAreAddedListedAndGoneToAndTheBookReopensWhereItWasLeft() {
        val book = importBook()
        val reader = open(book)
        // Adds a bookmark at position 1.
        menu(reader, "Add or remove a bookmark")
        // Three right-edge taps move from position 1 to 4.
        tap(reader, 0.9f)
        tap(reader, 0.9f)
        tap(reader, 0.9f)
        // Adds a bookmark at position 4, the start of chapter 2.
        menu(reader, "Add or remove a bookmark")
        // At position 5 a bookmark is added and then removed, so the final list is only 1 and 4.
        tap(reader, 0.9f)
        menu(reader, "Add or remove a bookmark")
        // Waits for the add to be recorded before it is toggled off.
        waitUntil { model(reader).isBookmarked.value }
        menu(reader, "Add or remove a bookmark")
        waitUntil { !model(reader).isBookmarked.value }
        // The first value of the bookmark flow for this book.
        val bookmarks = runBlocking { database.bookmarkDao().observeBookmarksForBook(book.id).first() }
        assertEquals(listOf(1, 4), bookmarks.map { it.locator.locations.position })
        // Bookmark titles come from the navigation's chapter names.
        assertEquals(listOf("Chapter 1", "Chapter 2"), bookmarks.map { it.locator.title })

        menu(reader, "Bookmarks")
        // Chooses the first bookmark from the list dialog.
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Chapter 1")
        waitUntil { position(reader) == 1 }
        // Moves to position 2 before finishing, so reopening checks where the book was left.
        tap(reader, 0.9f)
        assertEquals(2, position(reader))
        reader.finish()

        val reopened = open(book)
        assertEquals(2, position(reopened))
        assertTrue(shown(reopened).startsWith("Text of chapter1.xhtml"))
    }

    /** The text and background colours of the reader's page. */
    private fun colors(reader: BaseReadingActivity<*>) = page(reader).let { listOf(it.currentTextColor, (it.background as ColorDrawable).color) }

    @Test
    fun readingSettingsAndOptionsShowOnThePageAndAreKeptOnReopening() {
        val book = importBook()
        val reader = open(book)
        // The size before any change. The settings below scale it.
        val textSize = page(reader).textSize
        menu(reader, "Presentation settings")
        val settings = dialog(reader, "ReadingSettingsSheet")
        // One step up multiplies the size by 1.1, for example from 16 px to 17.6 px. The tolerance
        // is 0.01.
        settings.findViewById<View>(R.id.btn_fontSizeMore).performClick()
        assertEquals(textSize * 1.1f, page(reader).textSize, 0.01f)
        // The second theme shows #FEFEFE text on black.
        settings.findViewById<View>(R.id.iv_theme_two).performClick()
        assertEquals(listOf(Color.parseColor("#FEFEFE"), Color.BLACK), colors(reader))

        // A custom theme of two colours picked in the palette.
        settings.findViewById<View>(R.id.fl_theme_custom).performClick()
        waitUntil { true }
        // Pairs each colour row with a palette index: text takes 9, background takes 7.
        listOf("Text colour" to 9, "Background colour" to 7).forEach { (row, color) ->
            click(dialog(reader, CustomThemeBottomSheetDialogFragment.TAG), row)
            // The palette is found under GoToPositionBottomSheetDialogFragment.TAG. The index
            // picks the nth clickable node, which has to follow paletteColors' order.
            val swatch = nodes(dialog(reader, GoToPositionBottomSheetDialogFragment.TAG)).filter { SemanticsActions.OnClick in it.config }[color]
            swatch.config[SemanticsActions.OnClick].action!!.invoke()
            waitUntil { true }
        }
        // The expected colours are read from the same palette entries that were picked.
        val custom = listOf(Color.parseColor(paletteColors[9]), Color.parseColor(paletteColors[7]))
        assertEquals(custom, colors(reader))

        menu(reader, "Reading options")
        // Turns on page turns with the volume keys. This is checked only after reopening.
        click(dialog(reader, ReadingOptionsDialogFragment.TAG), "Turn pages with the volume keys")
        reader.finish()

        val reopened = open(book)
        // The size, the colours and the key option are all expected to survive a reopen.
        assertEquals(textSize * 1.1f, page(reopened).textSize, 0.01f)
        assertEquals(custom, colors(reopened))
        // Volume down moves from 1 to 2.
        reopened.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        waitUntil { position(reopened) == 2 }

        // In scroll mode an edge tap no longer turns the page, also after reopening.
        menu(reopened, "Presentation settings")
        // Switches to scroll mode, which must stop edge taps from turning pages.
        click(dialog(reopened, "ReadingSettingsSheet"), "Scroll")
        tap(reopened, 0.9f)
        assertEquals(2, position(reopened))
        reopened.finish()
        // After reopening, an edge tap still does not turn the page.
        open(book).let { tap(it, 0.9f); assertEquals(2, position(it)) }
    }

    @Test
    fun anExpiredLoanIsRefusedWithItsMessage() {
        val book = importBook()
        // Sets the expiry one second in the past.
        runBlocking { database.publicationDao().updateExpiresTime(book.id, Date(System.currentTimeMillis() - 1000)) }
        val shelf = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Reloads the row so openBook sees the new expiry.
        BookOpenUtilities.getInstance(shelf).openBook(shelf, runBlocking { database.publicationDao().getPublicationById(book.id) })
        waitUntil { true }
        assertEquals(app.getString(R.string.book_has_expired), ShadowToast.getTextOfLatestToast())
        // A refused loan starts no reader.
        assertNull(shadowOf(shelf).nextStartedActivity)
    }

    private fun textView(reader: BaseReadingActivity<*>) = views(navigator(reader).requireView()).filterIsInstance<TextView>().single()

    /** Selects [passage] of the page shown and picks Highlight in the selection's menu; returns the highlight menu. */
    private fun highlight(reader: BaseReadingActivity<*>, passage: String): View {
        val text = textView(reader)
        // The passage must be on the page. indexOf returns -1 otherwise.
        val start = text.text.indexOf(passage)
        // Sets the selection on the text itself, as dragging handles would.
        android.text.Selection.setSelection(text.text as Spannable, start, start + passage.length)
        val menu = RoboMenu(reader)
        // The callback fills the RoboMenu. A null mode is passed since none is needed.
        text.customSelectionActionModeCallback.onCreateActionMode(null, menu)
        // The current latest dialog, so a new one can be recognised by identity.
        val previous = ShadowDialog.getLatestDialog()
        // Item 0 is the Highlight entry.
        text.customSelectionActionModeCallback.onActionItemClicked(null, menu.getItem(0))
        waitUntil { ShadowDialog.getLatestDialog() !== previous }
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    private fun texts(root: View) = nodes(root).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    @Test
    fun highlightsAndNotesAreMadeListedFilteredSharedGoneToAndDeleted() {
        val book = importBook()
        val reader = open(book)
        // A long press on the page's first word, where a finger would, selects it and turns no page.
        val page = textView(reader)
        // The point lies 5 px right of the text's left edge and 5 px above the first line's
        // baseline, inside the first glyph.
        val at = IntArray(2).also { page.getLocationInWindow(it) }
        val (x, y) = at[0] + page.totalPaddingLeft + 5f to at[1] + page.totalPaddingTop + page.layout.getLineBaseline(0) - 5f
        // One downTime for both events, so they form one gesture.
        val pressed = SystemClock.uptimeMillis()
        reader.window.decorView.dispatchTouchEvent(MotionEvent.obtain(pressed, pressed, MotionEvent.ACTION_DOWN, x, y, 0))
        // Advances the main looper past the long-press timeout, plus 100 ms, while the finger is
        // held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        reader.window.decorView.dispatchTouchEvent(MotionEvent.obtain(pressed, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        waitUntil { true }
        assertEquals("Text", page.text.substring(page.selectionStart, page.selectionEnd))
        // A long press must not turn the page.
        assertEquals(1, position(reader))
        // A green highlight on "Text of".
        highlight(reader, "Text of").findViewById<View>(R.id.green).performClick()
        // Highlight then delete on "chapter1" leaves no annotation for it.
        highlight(reader, "chapter1").findViewById<View>(R.id.del).performClick()
        // Opens the note editor for "wave wave".
        highlight(reader, "wave wave").findViewById<View>(R.id.annotation).performClick()
        waitUntil { true }
        // The note editor is the last fragment added.
        val note = (reader.supportFragmentManager.fragments.last() as DialogFragment).requireView()
        note.findViewById<EditText>(R.id.note_input).setText("The sea again")
        note.findViewById<View>(R.id.btn_save).performClick()
        // Annotation notes: null for the green highlight and the text for the noted one, with the
        // deleted one gone.
        waitUntil { runBlocking { database.annotationDao().getAnnotationsOfBook(book.id) }.map { it.note } == listOf(null, "The sea again") }
        val text = textView(reader).text as Spannable
        waitUntil { text.getSpans(0, text.length, BackgroundColorSpan::class.java).size == 2 }
        // Pairs each span's text with its colour. The noted highlight, given no colour, is yellow.
        assertEquals(setOf("Text of" to Annotation.Color.GREEN.intValue, "wave wave" to Annotation.Color.YELLOW.intValue),
            text.getSpans(0, text.length, BackgroundColorSpan::class.java).map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) to it.backgroundColor }.toSet())
        // Moves to position 4, away from the annotations, so going to one can be checked.
        tap(reader, 0.9f)
        tap(reader, 0.9f)
        tap(reader, 0.9f)
        assertEquals(4, position(reader))

        menu(reader) { it.annotations }
        val listIntent = shadowOf(reader).nextStartedActivityForResult.intent
        // Setting the calling activity lets the list return its result to the reader.
        val list = Robolectric.buildActivity(AnnotationListActivity::class.java, listIntent)
            .also { shadowOf(it.get()).setCallingActivity(reader.componentName) }.setup().get()
        val screen = list.window.decorView
        waitUntil { texts(screen).containsAll(listOf("Text of", "wave wave", "The sea again")) }
        click(screen, "Share")
        var chooser: Intent? = null
        // Keeps only the chooser intent and skips any others started.
        waitUntil { shadowOf(list).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }?.also { chooser = it } != null }
        val shared = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("The Sea - Ada Writer", shared.getStringExtra(Intent.EXTRA_SUBJECT))
        // The shared text quotes the passage with "> " and puts the note after a blank line.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("> wave wave\n\nThe sea again\n"))

        click(screen, "Filter")
        val swatches = nodes(ShadowDialog.getLatestDialog().window!!.decorView)
            .filter { SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config }.takeLast(Annotation.Color.values().size)
        // Picks the swatch at GREEN's index among the colours.
        swatches[Annotation.Color.values().indexOf(Annotation.Color.GREEN)].config[SemanticsActions.OnClick].action!!.invoke()
        ShadowDialog.getLatestDialog().dismiss()
        // Only green annotations remain, so the yellow one disappears.
        waitUntil { "wave wave" !in texts(screen) }
        assertTrue("Text of" in texts(screen))

        click(screen, "Text of")
        // Choosing an annotation finishes the list with its location.
        assertTrue(list.isFinishing)
        shadowOf(reader).receiveResult(listIntent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        waitUntil { position(reader) == 1 }
    }

    @Test
    fun aSearchGoesToTheChosenHitAndIsKeptInTheHistory() {
        val book = importBook()
        var reader = open(book)
        // Reads the reader variable each time, so after reopening it searches in the new reader.
        fun search(query: String?): View {
            menu(reader) { it.search }
            val view = (reader.supportFragmentManager.findFragmentByTag(PublicationSearchDialogFragment::class.java.name) as DialogFragment).requireView()
            // A null query only opens the dialog, which then shows the history.
            query?.let { view.findViewById<EditText>(R.id.queryInput).apply { setText(it) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
            return view
        }
        val results = search("text").findViewById<RecyclerView>(R.id.recyclerView)
        // A 900 × 1600 layout creates view holders. At least three hits are expected, one "Text"
        // in each chapter.
        waitUntil { results.apply { measure(900, 1600); layout(0, 0, 900, 1600) }.adapter!!.itemCount >= 3 }
        // Position 1 is the second hit, the one in chapter 2.
        results.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { shown(reader).startsWith("Text of chapter2.xhtml") }
        assertEquals(4, position(reader))
        val text = textView(reader).text as Spannable
        // One span, opaque red, starting at offset 0, marks the chosen hit.
        waitUntil { text.getSpans(0, text.length, BackgroundColorSpan::class.java).map { text.getSpanStart(it) to it.backgroundColor } == listOf(0 to 0xFFFF0000.toInt()) }
        reader.finish()

        reader = open(book)
        val history = search(null).findViewById<RecyclerView>(R.id.recyclerViewHistory)
        // The earlier query is the only history entry.
        waitUntil { history.apply { measure(900, 1600); layout(0, 0, 900, 1600) }.adapter!!.itemCount == 1 }
        assertEquals("text", history.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tarm).text.toString())

        val none = search("zebra")
        // A query with no hits is still stored for this book.
        waitUntil { runBlocking { database.searchTermDao().findLatestMatching("zebra", book.id) } != null }
        // With no hits the empty results list is shown and the history is hidden.
        assertTrue(none.findViewById<View>(R.id.recyclerView).isShown)
        assertFalse(none.findViewById<View>(R.id.recyclerViewHistoryLayout).isShown)
        assertEquals(0, none.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun readsAloudPausesMovesOnAndWithoutAnEngineShowsItsError() {
        val reader = open(importBook())
        menu(reader) { it.readAloud }
        // The shadow of the last TextToSpeech created, which reading aloud just built.
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Reports a successful start, since the shadow engine never calls back by itself.
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        // The engine reports each sentence done at once: paused as soon as the first is spoken.
        while (engine.spokenTextList.isEmpty()) { shadowOf(Looper.getMainLooper()).runOneTask(); Thread.sleep(5) }
        val sheet = ShadowDialog.getLatestDialog()
        // Finds the sheet's button whose text is the given string resource.
        fun button(label: Int) = views(sheet.window!!.decorView).filterIsInstance<Button>().single { it.text == app.getString(label) }
        // Pauses after the first sentence.
        button(R.string.reader_tts_play_pause).performClick()
        waitUntil { true }
        assertEquals(listOf("Text of chapter1.xhtml"), engine.spokenTextList)

        // Next moves to the "wave" sentence and shows it, but speaks nothing while paused.
        button(R.string.reader_tts_next).performClick()
        waitUntil { views(sheet.window!!.decorView).any { it is TextView && it.text.startsWith("wave wave") } }
        assertEquals(1, engine.spokenTextList.size)
        // Resuming speaks the rest: the "wave" sentence and then chapters 2 and 3, four sentences
        // in all.
        button(R.string.reader_tts_play_pause).performClick()
        waitUntil { engine.spokenTextList.size == 4 }
        assertEquals(listOf("Text of chapter2.xhtml", "Text of chapter3.xhtml"), engine.spokenTextList.drop(2))
        sheet.dismiss()

        menu(reader) { it.readAloud }
        // A failed engine start must show the initialisation error toast.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.ERROR)
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.reader_tts_error_initialization) }
    }

    /**
     * Every wait in this class goes through AppLauncher.await.
     */
    private fun waitUntil(done: () -> Boolean) {
        AppLauncher.await(done)
    }
}
