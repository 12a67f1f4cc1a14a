/*
 * Stand-in for Readium's EPUB navigator (org.readium.kotlin-toolkit, which no registry serves):
 * the members the app calls, written from its callers. It is no renderer: it shows the text of the
 * current resource of the reading order plainly, in a TextView. Its pages are the publication's
 * positions; a tap on the left or right third of the view turns the page (in scroll mode the text
 * scrolls instead), in the middle it is handed to the listener. The text can be selected (the reader
 * adds its actions to the selection's menu through [EpubNavigatorFragment.selectionActionModeCallback]);
 * decorations are drawn on it as spans: a highlight as a coloured background, an underline as
 * coloured underlined text. The user settings the app saves in filesDir/styles/UserProperties.json
 * are applied to each page shown.
 */
package org.readium.r2.navigator.epub

import android.graphics.PointF
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.style.BackgroundColorSpan
import android.text.style.CharacterStyle
import android.view.ActionMode
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ScrollView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.math.abs
import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.Navigator
import org.readium.r2.navigator.Selection
import java.io.File
import org.json.JSONArray
import org.readium.r2.navigator.R
import org.readium.r2.navigator.R2BasicWebView
import org.readium.r2.navigator.R2WebView
import org.readium.r2.navigator.pager.R2ViewPager
import org.readium.r2.shared.Injectable
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.positionsByReadingOrder
import org.readium.r2.shared.publication.toLocator

class EpubNavigatorFragment(
    private val publication: Publication,
    private val baseUrl: String?,
    initialLocator: Locator?,
    private val listener: Listener?,
) : Fragment(), Navigator {

    interface Listener {
        /** A tap in the middle of the page; true when it was handled. */
        fun onTap(point: PointF): Boolean = false
    }

    /** The pages of each resource of the reading order. */
    private val pages: List<List<Locator>> = runBlocking { publication.positionsByReadingOrder() }

    private var resource = 0
    private var page = 0

    private val mutableLocator = MutableStateFlow(
        publication.readingOrder.firstOrNull()?.toLocator() ?: Locator(href = "", type = "")
    )
    override val currentLocator: StateFlow<Locator> get() = mutableLocator

    private var textView: R2WebView? = null

    /** Holds the page shown; the app's settings sheet reaches the page through it. */
    var resourcePager: R2ViewPager? = null
        private set
    private var shownResource = -1

    /** Called with the menu of a text selection: the reader adds its actions to it. */
    var selectionActionModeCallback: ActionMode.Callback? = null
        set(value) {
            field = value
            textView?.customSelectionActionModeCallback = value
        }

    /** The decorations drawn, by group. */
    private val decorationGroups = mutableMapOf<String, List<Decoration>>()

    init {
        (initialLocator ?: mutableLocator.value).let { go(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = R2WebView(requireContext()).also { textView = it }
        text.id = R.id.webView
        applyUserProperties(text)
        text.setTextIsSelectable(true)
        text.customSelectionActionModeCallback = selectionActionModeCallback
        shownResource = -1
        // A tap (not a long press that selects, nor a scroll) on the left or right third turns the page.
        val taps = GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(event: MotionEvent): Boolean {
                val width = requireView().width
                when {
                    event.x >= width / 3f && event.x <= width * 2 / 3f -> listener?.onTap(PointF(event.x, event.y))
                    text.isScrolled -> {}
                    event.x < width / 3f -> goBackward()
                    else -> goForward()
                }
                return false
            }
        }).apply { setOnDoubleTapListener(null) } // a second tap soon after turns the page again
        // The page's selectable text takes the touches: the page sees them first.
        return object : ScrollView(requireContext()) {
            override fun dispatchTouchEvent(event: MotionEvent): Boolean {
                taps.onTouchEvent(event)
                return super.dispatchTouchEvent(event)
            }
        }.apply {
            addView(R2ViewPager(requireContext()).also { resourcePager = it }.apply { addView(text) })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = show()

    override fun onDestroyView() {
        super.onDestroyView()
        textView = null
        resourcePager = null
    }

    /** Applies the user settings saved as a JSON array of {name, value}. */
    private fun applyUserProperties(view: R2BasicWebView) {
        val file = File(requireContext().filesDir, Injectable.Style.rawValue + "/UserProperties.json")
        val properties = if (file.exists()) JSONArray(file.readText()) else JSONArray()
        for (i in 0 until properties.length()) {
            val property = properties.getJSONObject(i)
            val value = property.optString("value")
            if (value.isNotBlank()) view.setProperty(property.getString("name"), value) else view.removeProperty(property.getString("name"))
        }
    }

    /** Shows the text of the current resource, read from the publication. */
    private fun show() {
        val text = textView ?: return
        if (shownResource == resource) return
        shownResource = resource
        val link = publication.readingOrder.getOrNull(resource) ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val html = publication.get(link).readAsString().getOrNull() ?: ""
            text.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
            drawDecorations()
        }
    }

    private fun moveTo(resource: Int, page: Int, locator: Locator? = null): Boolean {
        this.resource = resource
        this.page = page
        mutableLocator.value = locator ?: pages.getOrNull(resource)?.getOrNull(page)
            ?: publication.readingOrder[resource].toLocator()
        show()
        return true
    }

    override fun go(locator: Locator, animated: Boolean, completion: () -> Unit): Boolean {
        val index = publication.readingOrder.indexOfFirst { it.href == locator.href.substringBefore('#') }
        if (index < 0) return false
        val resourcePages = pages.getOrElse(index) { emptyList() }
        // The page holding the locator's position, or else its progression in the resource.
        val page = resourcePages.indexOfFirst { it.locations.position == locator.locations.position }.takeIf { it >= 0 && locator.locations.position != null }
            ?: resourcePages.indexOfLast { (it.locations.progression ?: 0.0) <= (locator.locations.progression ?: 0.0) }.coerceAtLeast(0)
        val position = resourcePages.getOrNull(page)
        return moveTo(index, page, position?.copy(title = locator.title ?: position.title)).also { completion() }
    }

    override fun goForward(animated: Boolean, completion: () -> Unit): Boolean = when {
        page < pages.getOrElse(resource) { emptyList() }.lastIndex -> moveTo(resource, page + 1)
        resource < publication.readingOrder.lastIndex -> moveTo(resource + 1, 0)
        else -> false
    }.also { completion() }

    override fun goBackward(animated: Boolean, completion: () -> Unit): Boolean = when {
        page > 0 -> moveTo(resource, page - 1)
        resource > 0 -> moveTo(resource - 1, pages.getOrElse(resource - 1) { emptyList() }.lastIndex.coerceAtLeast(0))
        else -> false
    }.also { completion() }

    /** The text selected on the page, with where it is in the publication; null when none is. */
    suspend fun currentSelection(): Selection? {
        val view = textView ?: return null
        val text = view.text.toString()
        val start = view.selectionStart
        val end = view.selectionEnd
        if (start < 0 || end <= start) return null
        val link = publication.readingOrder.getOrNull(shownResource) ?: return null
        val progression = start.toDouble() / text.length
        // The total progression lies between that of the resource's start and of the next one's.
        val first = pages.getOrNull(shownResource)?.firstOrNull()?.locations?.totalProgression ?: 0.0
        val next = pages.getOrNull(shownResource + 1)?.firstOrNull()?.locations?.totalProgression ?: 1.0
        val page = pages.getOrNull(shownResource)?.lastOrNull { (it.locations.progression ?: 0.0) <= progression }
        return Selection(
            Locator(
                href = link.href, type = link.type ?: "", title = mutableLocator.value.title,
                locations = Locator.Locations(
                    progression = progression,
                    position = page?.locations?.position,
                    totalProgression = first + (next - first) * progression,
                ),
                text = Locator.Text(
                    before = text.substring((start - 30).coerceAtLeast(0), start),
                    highlight = text.substring(start, end),
                    after = text.substring(end, (end + 30).coerceAtMost(text.length)),
                ),
            )
        )
    }

    fun clearSelection() {
        (textView?.text as? Spannable)?.let { android.text.Selection.removeSelection(it) }
    }

    /** Draws [decorations] in place of the decorations of [group] drawn before. */
    suspend fun applyDecorations(decorations: List<Decoration>, group: String) {
        decorationGroups[group] = decorations
        drawDecorations()
    }

    /** A span that draws a decoration. */
    private interface DecorationSpan

    private class HighlightSpan(color: Int) : BackgroundColorSpan(color), DecorationSpan

    private class UnderlineSpan(private val color: Int) : CharacterStyle(), DecorationSpan {
        override fun updateDrawState(paint: TextPaint) {
            paint.isUnderlineText = true
            paint.color = color
        }
    }

    /** Draws the decorations of the resource shown; a style the navigator does not know is not drawn. */
    private fun drawDecorations() {
        val text = textView?.text as? Spannable ?: return
        text.getSpans(0, text.length, DecorationSpan::class.java).forEach { text.removeSpan(it) }
        val href = publication.readingOrder.getOrNull(shownResource)?.href ?: return
        for (decoration in decorationGroups.values.flatten()) {
            if (decoration.locator.href.substringBefore('#') != href) continue
            val start = startOf(text.toString(), decoration.locator) ?: continue
            val span = when (val style = decoration.style) {
                is Decoration.Style.Highlight -> HighlightSpan(style.tint)
                is Decoration.Style.Underline -> UnderlineSpan(style.tint)
                else -> continue
            }
            text.setSpan(span, start, start + decoration.locator.text.highlight!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /** Where the locator's text is in [text]: its occurrence nearest to the locator's progression. */
    private fun startOf(text: String, locator: Locator): Int? {
        val highlight = locator.text.highlight?.takeIf { it.isNotEmpty() } ?: return null
        val expected = (locator.locations.progression ?: 0.0) * text.length
        return generateSequence(text.indexOf(highlight).takeIf { it >= 0 }) { previous ->
            text.indexOf(highlight, previous + 1).takeIf { it >= 0 }
        }.minByOrNull { abs(it - expected) }
    }

    companion object {
        /** Makes the navigator of [publication], opened at [initialLocator] (else at its start). */
        fun createFactory(publication: Publication, baseUrl: String?, initialLocator: Locator?, listener: Listener? = null): FragmentFactory =
            object : FragmentFactory() {
                override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                    if (className == EpubNavigatorFragment::class.java.name) {
                        EpubNavigatorFragment(publication, baseUrl, initialLocator, listener)
                    } else {
                        super.instantiate(classLoader, className)
                    }
            }
    }
}
