package com.pspdfkit.compose.provider

import android.graphics.RectF

import androidx.annotation.IntRange

import geometry.TextRect

/**
 * Interface for retrieving text content from a document.
 */
public interface DocumentTextProvider {

    /**
     * Retrieves the text content of the specified page.
     *
     * @param pageIndex The zero-based index of the page to retrieve text from.
     * @return The text content of the specified page.
     */
    public fun getPageText(@IntRange(from = 0L) pageIndex: Int): String

    /**
     * Retrieves a portion of the text content from the specified page.
     *
     * @param pageIndex The zero-based index of the page to retrieve text from.
     * @param start The starting character index of the text to retrieve.
     * @param length The number of characters to retrieve.
     *
     * @return A substring of the text content from the specified page, starting at [start]
     * and containing up to [length] characters.
     */
    public fun getPageText(@IntRange(from = 0L) pageIndex: Int, start: Int, length: Int): String

    /**
     * Retrieves the text content of a specific rectangular area on the page.
     *
     * @param pageIndex The zero-based index of the page.
     * @param area The bounding rectangle that defines the region of interest on the page.
     * @return The text content of the specified page within the given area.
     */
    public fun getPageText(@IntRange(from = 0L) pageIndex: Int, area: RectF): String

    /**
     * Retrieves rectangular bounding boxes of the text blocks within a specified range.
     *
     * @param pageIndex The zero-based index of the page.
     * @param start The starting character index of the text range.
     * @param length The number of characters to include in the range.
     * @param combineAdjacentBounds If true, adjacent or overlapping bounding rectangles
     * will be combined into a single rectangle for each text block.
     *
     * @return A list of bounding rectangles for each block of text within the specified range.
     */
    public fun getPageTextRects(
        @IntRange(from = 0L) pageIndex: Int,
        start: Int,
        length: Int,
        combineAdjacentBounds: Boolean,
    ): List<TextRect>

    /**
     * Retrieves the total number of characters of text content on the specified page.
     *
     *
     * @param pageIndex The zero-based index of the page whose text length is to be retrieved.
     * @return The number of characters of text content on the specified page.
     */
    public fun getPageTextLength(@IntRange(from = 0L) pageIndex: Int): Int

    /**
     * Retrieves the selection range and the bounding rectangles of the word at the given coordinates.
     *
     * This method performs hit testing on the text content of a page to determine which word
     * lies at the specified normalized coordinates (expressed as a fraction of the page dimensions).
     * It also provides the character index range and the bounding rectangles that correspond to
     * that word.
     *
     * @param pageIndex Zero-based page index.
     * @param xf The relative X coordinate (0.0 - 1.0) within the page.
     * @param yf The relative Y coordinate (0.0 - 1.0) within the page.
     * @param hitBoxWidth The width of the hit box used to expand the hit test area.
     * @param combineAdjacentBounds If true, adjacent or overlapping bounding rectangles will be combined.
     *
     * @return The [TextRange] object if a valid word match is found; otherwise, `null`.
     */
    public fun getWordAtPoint(
        pageIndex: Int,
        xf: Float,
        yf: Float,
        hitBoxWidth: Float,
        combineAdjacentBounds: Boolean,
    ): TextRange?

    /**
     * Retrieves the character index at the given coordinates on the page.
     *
     * This method performs hit testing on the text content of a page to determine which character
     * lies at the specified normalized coordinates (expressed as a fraction of the page dimensions).
     *
     * @param pageIndex The zero-based index of the page.
     * @param xf The relative X coordinate (0.0 - 1.0) within the page.
     * @param yf The relative Y coordinate (0.0 - 1.0) within the page.
     *
     * @return The character index at the specified location.
     */
    public fun getCharIndexAt(
        @IntRange(from = 0L) pageIndex: Int,
        xf: Float,
        yf: Float,
    ): Int

    /**
     * Represents a range of text within a document page.
     *
     * This class defines a contiguous range of characters on a specific page of the document.
     * It also provides the bounding rectangles of each text block within the range.
     *
     * @param pageIndex The zero-based index of the page where the text range is located.
     * @param start The starting offset (character index) of the range in the page's text.
     * @param length The number of characters in the range.
     * @param textBlocks The bounding rectangles of each text block inside the range.
     */
    public data class TextRange(
        val pageIndex: Int,
        val start: Int,
        val length: Int,
        val textBlocks: List<TextRect>,
    )
}
