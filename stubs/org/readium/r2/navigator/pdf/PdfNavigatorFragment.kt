/*
 * Stand-in for Readium's PDF navigator (org.readium.kotlin-toolkit, which no registry serves; Readium
 * draws PDFs through a PDF engine adapter): the members the app calls, written from its callers. It
 * is no renderer: it reads the PDF of the reading order with Apache PDFBox and shows the text of the
 * current page plainly, in a TextView. Its pages are the publication's positions, one per page of
 * the document; a tap on the left or right third of the view turns the page, in the middle it is
 * handed to the listener, and a page that cannot be read is reported to the listener.
 */
package org.readium.r2.navigator.pdf

import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper
import org.readium.r2.navigator.presentation.PresentationNavigator
import org.readium.r2.navigator.presentation.PresentationSettings
import org.readium.r2.shared.fetcher.Resource
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.positions

class PdfNavigatorFragment(
    private val publication: Publication,
    initialLocator: Locator,
    private val listener: Listener?,
    configuration: Configuration,
) : Fragment(), PresentationNavigator {

    /** The presentation asked for; the settings change as the presentation controller hands them. */
    var configuration = configuration
        private set

    override fun applySettings(settings: PresentationSettings) {
        configuration = configuration.copy(settings = settings)
    }

    interface Listener {
        /** A tap in the middle of the page; true when it was handled. */
        fun onTap(point: PointF): Boolean = false

        /** The navigator has moved to another page. */
        fun onNavigatorUpdate() {}

        /** The PDF, or its current page, could not be read. */
        fun onResourceLoadFailed(link: Link, error: Resource.Exception) {}
    }

    /** The presentation asked for: [settings], with [defaultSettings] where they say nothing. */
    data class Configuration(
        val settings: PresentationSettings = PresentationSettings(),
        val defaultSettings: PresentationSettings = PresentationSettings(),
    )

    /** One position per page of the document. */
    private val pages: List<Locator> = runBlocking { publication.positions() }

    private var page = 0

    private val mutableLocator = MutableStateFlow(pages.firstOrNull() ?: initialLocator)
    override val currentLocator: StateFlow<Locator> get() = mutableLocator

    /** The document, read from the publication when the first page is shown. */
    private var document: PDDocument? = null
    private val documentLock = Mutex()
    private var textView: TextView? = null

    init {
        go(initialLocator)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(requireContext()).also { textView = it }
        return ScrollView(requireContext()).apply {
            addView(text)
            setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    when {
                        event.x < view.width / 3f -> goBackward()
                        event.x > view.width * 2 / 3f -> goForward()
                        else -> listener?.onTap(PointF(event.x, event.y))
                    }
                }
                false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = show()

    override fun onDestroyView() {
        super.onDestroyView()
        textView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        runBlocking { documentLock.withLock { document?.close() } }
    }

    /** Shows the text of the current page, read from the document. */
    private fun show() {
        val text = textView ?: return
        val link = publication.readingOrder.firstOrNull() ?: return
        val number = page + 1
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val pageText = withContext(Dispatchers.IO) {
                    documentLock.withLock {
                        val document = document ?: PDDocument.load(publication.get(link).read().getOrThrow()).also { document = it }
                        PDFTextStripper().apply { startPage = number; endPage = number }.getText(document)
                    }
                }
                if (number == page + 1) text.text = pageText
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                listener?.onResourceLoadFailed(link, Resource.Exception.wrap(e))
            } catch (e: OutOfMemoryError) {
                listener?.onResourceLoadFailed(link, Resource.Exception.wrap(e))
            }
        }
    }

    private fun moveTo(page: Int): Boolean {
        if (page !in pages.indices) return false
        this.page = page
        mutableLocator.value = pages[page]
        listener?.onNavigatorUpdate()
        if (view != null) show()
        return true
    }

    /** Goes to the page of the locator's "page=" fragment, else of its position. */
    override fun go(locator: Locator, animated: Boolean, completion: () -> Unit): Boolean {
        val number = locator.locations.fragments.firstNotNullOfOrNull { it.substringAfter("page=", "").toIntOrNull() }
            ?: locator.locations.position
            ?: 1
        return moveTo(number - 1).also { completion() }
    }

    override fun goForward(animated: Boolean, completion: () -> Unit): Boolean = moveTo(page + 1).also { completion() }

    override fun goBackward(animated: Boolean, completion: () -> Unit): Boolean = moveTo(page - 1).also { completion() }

    companion object {
        /** Makes the navigator of [publication], opened at [initialLocator]. */
        fun createFactory(
            publication: Publication,
            initialLocator: Locator,
            listener: Listener? = null,
            configuration: Configuration = Configuration(),
        ): FragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == PdfNavigatorFragment::class.java.name) {
                    PdfNavigatorFragment(publication, initialLocator, listener, configuration)
                } else {
                    super.instantiate(classLoader, className)
                }
        }
    }
}
