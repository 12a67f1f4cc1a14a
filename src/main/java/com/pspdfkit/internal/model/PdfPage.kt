package com.pspdfkit.internal.model

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import androidx.annotation.IntRange
import com.pspdfkit.datastructures.Range
import com.pspdfkit.datastructures.TextBlock
import com.pspdfkit.document.PdfBox
import com.pspdfkit.internal.bitmaps.PageBitmapCache
import com.pspdfkit.internal.core.nativeRectDescriptorsToRects
import com.pspdfkit.internal.core.pdfBoxToNativePdfBox
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.jni.NativePage
import com.pspdfkit.internal.jni.NativePageRenderingConfig
import com.pspdfkit.internal.jni.NativeRectDescriptor
import com.pspdfkit.internal.jni.NativeRenderResult
import com.pspdfkit.internal.jni.NativeTextParser
import com.pspdfkit.internal.jni.NativeTextRange
import com.pspdfkit.utils.PdfLog

/**
 * Represents a single page within a [PdfDocument].
 */
internal class PdfPage private constructor(
    private val nativeDocument: NativeDocument,
    @IntRange(from = 0) pageIndex: Int,
    private val compoundPageIndex: Int,
    private val nativePage: NativePage? = nativeDocument.getPage(pageIndex)
) {

    /**
     * Clears the internal text cache.
     */
    fun clearTextCache() {
        // The next pageText read runs the native parser again.
        pageTextCache = null
    }

    //region Getters & Setters

    /**
     * Returns the box for the requested `box` type.
     * @return [RectF] containing the box.
     */
    fun getBox(box: PdfBox): RectF? {
        return nativePage?.getBox(pdfBoxToNativePdfBox(box))
    }
    //endregion

    //region Data access

    /**
     * Returns the index of the character at the given `x` and `y` location in PDF
     * coordinates, or -1 if no character is found.

     * @param x Characters underneath this point will be found.
     * @param y Characters underneath this point will be found.
     * @return Index of the character at the given point, or -1 if no character is available.
     */
    fun getCharIndexAtPoint(x: Float, y: Float): Int {
        // 8f is the hit tolerance. A page without a usable parser also gives -1.
        return getNativeTextParser()?.charIndexAt(PointF(x, y), 8f) ?: -1
    }

    /**
     * Returns the full text that is located on this page.
     */
    val pageText: String
        get() {
            // The parsed text is cached after the first read. A null result is not cached, so a
            // failing parser is retried on every read.
            var pageText = pageTextCache

            if (pageText == null) {
                val textParser = getNativeTextParser()
                pageText = textParser?.text()
                pageTextCache = pageText
            }

            // Always non-null. An empty string covers both no text and no parser.
            return pageText ?: ""
        }

    /**
     * Returns a list of [TextBlock]s of the words and their bounding boxes inside the given rects.
     */
    fun getPageTextBlocks(rects: List<RectF>, markup: Boolean): List<TextBlock> {
        // Without a parser, or with no rects, the result is an empty list.
        val textParser = getNativeTextParser() ?: return emptyList()

        if (rects.isEmpty()) return emptyList()

        // Every search rect appends into one list, so blocks follow the order of the rects.
        return rects
            .fold(ArrayList<TextBlock>(rects.size), { result, searchRect ->
                textParser
                    .textRectsBoundedByRect(searchRect, true, false, markup)
                    .mapTo(result, { descriptor ->
                        val text = getPageText(descriptor.range.startPosition, descriptor.range.length)
                        // getPageText looks up the parser again for each descriptor. Blocks are
                        // tagged with compoundPageIndex, not the native page index.
                        TextBlock.create(compoundPageIndex, descriptor.range, listOf(descriptor.rect), text)
                    })
                result
            })
    }

    /**
     * Returns the number of characters available for this page.
     * @return The number of characters on this page.
     */
    val pageTextLength: Int
        get() = getNativeTextParser()?.count() ?: 0

    /**
     * Retrieves a text rectangle matrix for the given text range.

     * @param start The start index.
     * @param length The number of characters to get the text rectangle matrix for.
     * @return A native text range instance containing the text rectangle matrix.
     */
    fun getPageTextRange(start: Int, length: Int): NativeTextRange? {
        return getNativeTextParser()?.textRectsForRange(start, length)
    }

    /**
     * Returns a list of the text rectangles of this page.
     * The rectangles are in PDF coordinates.
     * Overlapping rectangles can be merged if the `markup` parameter is set to `true`.

     * @param markup If set to `true`,
     *               overlapping rectangles will be merged for text markup annotations.
     * @return A list of the text rectangles of this page.
     */
    fun getPageTextRects(markup: Boolean): List<RectF> {
        val textParser = getNativeTextParser() ?: return emptyList()

        val nativeTextRange = textParser.textRects()
        // markup picks the merged rects meant for text markup annotations.
        return nativeRectDescriptorsToRects(if (markup) nativeTextRange.markupRects else nativeTextRange.rects)
    }

    /**
     * Returns the text rectangle at the given point in PDF coordinates.
     * Can be `null` if no text rectangle is found at the given position.

     * @param point     Position in PDF coordinates.
     * @param tolerance How much it is still considered touching a rect.
     *                  For most calls you want to use [getCharIndexAtPoint] instead.
     * @return Text rectangle at the given position, or `null` if not found.
     */
    fun getTextRect(point: PointF, tolerance: Float): RectF? {
        return getNativeTextParser()?.textRectAt(point, tolerance)?.rect
    }

    /**

     * Returns the first word that is located underneath this point with the
     * given tolerance used for character selection.

     * Returns `null` if there are no words found at the given point.

     * @param x         X position in PDF coordinates.
     * @param y         Y position in PDF coordinates.
     * @param tolerance How much it is still considered touching a word.
     *                  For most calls you want to use [getCharIndexAtPoint] instead.
     * @return Word underneath the given point, or `null` if none is found.
     */
    fun getWordAtPoint(x: Float, y: Float, tolerance: Float): NativeTextRange? {
        val result = getNativeTextParser()?.wordsAt(PointF(x, y), tolerance)
        // Only the first word is returned. An empty list maps to null, the same as a missing
        // parser.
        return if (result.isNullOrEmpty()) null else result.get(0)
    }
    //endregion

    //region Rendering

    /**
     * Renders this page into the given `bitmap` with the given `config`
     * and `renderFlags` flags. Sub-region of this page as defined by the
     * `regionX`, `regionY`, `regionWidth` and `regionHeight`
     * will be rendered in the given `bitmap`.

     * @param bitmap       The bitmap to render this page to.
     * @param regionX      The x-coordinate that marks the left border of the region in the bitmap.
     * @param regionY      The y-coordinate that marks the top border of the region in the bitmap.
     * @param regionWidth  The width of the region in the bitmap.
     * @param regionHeight The height of the region in the bitmap.
     * @param config       The render config to be used to render the bitmap.
     * @param renderFlags  The render flags used to render the bitmap.
     * @return Result of the rendering operation or `null`.
     */
    fun renderSubRegionToBitmap(bitmap: Bitmap, regionX: Int, regionY: Int, regionWidth: Int, regionHeight: Int, config: NativePageRenderingConfig, renderFlags: Int): NativeRenderResult? {
        return nativePage?.renderPage(bitmap, regionX, regionY, regionWidth, regionHeight, config, renderFlags)
    }

    /**
     * The bitmap is rendered through the native cache held by PageBitmapCache, under cacheKey.
     * Returns null when the native page could not be loaded.
     */
    fun renderToBitmapWithCache(bitmap: Bitmap, cache: PageBitmapCache, cacheKey: String, config: NativePageRenderingConfig, renderFlags: Int): NativeRenderResult? {
        return nativePage?.renderPageWithCache(bitmap, cache.nativeCacheInstance, cacheKey, config, renderFlags)
    }
    //endregion

    fun getPageText(start: Int, length: Int): String = getNativeTextParser()?.textForRange(start, length) ?: ""

    fun getPageText(rectF: RectF): String = getNativeTextParser()?.getTextForRect(rectF) ?: ""

    /**
     * Shorthand for the bounded variant with bounded set to true.
     */
    fun getPageTextRects(squareRect: RectF, markup: Boolean): List<RectF> = getPageTextRects(squareRect, markup, true)

    /**
     * The texts of all block ranges are fetched in one native call. The blocks' rects are not
     * used.
     */
    fun getPageText(textBlocks: List<TextBlock>): String {
        val textParser = getNativeTextParser() ?: return ""

        val ranges = ArrayList<Range>(textBlocks.size)
        textBlocks.mapTo(ranges, { it.range })

        return textParser.getTextForRanges(ranges)
    }

    /**
     * bounded is passed straight to the parser. The rect descriptors are reduced to plain rects.
     */
    fun getPageTextRects(squareRect: RectF, markup: Boolean, bounded: Boolean): List<RectF> {
        val textParser = getNativeTextParser() ?: return emptyList()
        val nativeRectDescriptors: List<NativeRectDescriptor> = textParser.textRectsBoundedByRect(squareRect, true, bounded, markup)

        return nativeRectDescriptorsToRects(nativeRectDescriptors)
    }

    fun getPageTextRects(firstPoint: PointF, lastPoint: PointF): NativeTextRange? {
        val nativeTextParser = getNativeTextParser() ?: return null
        return nativeTextParser.textRectsBetweenPoints(firstPoint, lastPoint)
    }

    private var pageTextCache: String? = null

    /**
     * Every text query goes through here. The parser is looked up on each call and never stored.
     */
    private fun getNativeTextParser(): NativeTextParser? = try {
        nativePage?.let { page ->
            val textParser = page.getTextParser()
            // The native call returns a wrapper. Its error must be checked before the parser
            // inside it is read.
            if (textParser.getError() == null) {
                textParser.getTextParser()
            } else {
                null
            }
        }
    } catch (e: Exception) {
        // Any exception during the lookup is treated as having no text, so callers fall back to
        // empty or null results.
        null
    }

    companion object {

        private const val LOG_TAG = "PSPDF.PdfPage"

        /**
         * Construction goes through here. The constructor loads the native page from pageIndex,
         * and that page may be null.
         */
        fun getPdfPage(nativeDocument: NativeDocument, @IntRange(from = 0) pageIndex: Int, @IntRange(from = 0) compoundPageIndex: Int): PdfPage {
            return PdfPage(nativeDocument, pageIndex, compoundPageIndex)
        }
    }

    /**
     * Logged once per constructed page, so each PageCache miss appears in the log.
     */
    init {
        PdfLog.d(LOG_TAG, "Loading page %d.", pageIndex)
    }
}
