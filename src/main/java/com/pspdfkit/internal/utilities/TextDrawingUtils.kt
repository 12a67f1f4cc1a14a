@file:JvmName("TextDrawingUtils")

package com.pspdfkit.internal.utilities

import android.graphics.Paint
import android.text.BoringLayout
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

/** Index of the smallest font size returned unless the text has to be fitted to the bounds. */
private const val MINIMUM_SIZE_INDEX = 3

// Valid font sizes, in ascending order.
@JvmField
val FONT_SIZE_STEPS = floatArrayOf(1.0f, 2.0f, 3.0f, 4.0f, 6.0f, 8.0f, 9.0f, 10.0f, 12.0f, 14.0f, 16.0f,
        18.0f, 20.0f, 25.0f, 30.0f, 35.0f, 40.0f, 45.0f, 50.0f, 55.0f, 60.0f, 70.0f, 80.0f, 90.0f, 100.0f, 110.0f, 120.0f, 130.0f, 144.0f)


@JvmOverloads
fun calculateFittedTextSize(
    text: String,
    paint: Paint,
    width: Float,
    height: Float,
    isMultiline: Boolean = false,
    fitTextToBounds: Boolean = false,
    isForBitmap: Boolean = true,
    fontSizes: FloatArray = FONT_SIZE_STEPS
): Float {
    if (width <= 0 || height <= 0) {
        return 0f
    }
    // When creating a bitmap for multiline text, only the smallest quarter of the font sizes is considered.
    val maxSizeIndex = if (isForBitmap && isMultiline) fontSizes.size / 4 else fontSizes.size
    // Example: 29 default sizes, multiline for a bitmap gives 29 / 4 = 7, so indices 0..6 are
    // searched, starting at 3.
    var maxIndex = maxSizeIndex - 1
    var currentIndex = maxSizeIndex / 2
    var minIndex = 0
    // Stays 0 when no size fits, so the smallest considered size is what gets returned.
    var bestIndex = minIndex

    // A copy, so changing textSize leaves the caller's paint untouched.
    val workPaint = TextPaint(paint)
    while (minIndex <= maxIndex) {
        workPaint.textSize = fontSizes[currentIndex]
        val textRealWrittenWidth: Float
        val staticLayout = createStaticLayout(text, workPaint, width)
        if (isMultiline) {
            // The widest wrapped line is capped at width, so in multiline mode only the height
            // check can reject a size.
            textRealWrittenWidth = (0 until staticLayout.lineCount)
                .map { staticLayout.getLineWidth(it) }.maxOrNull()!!
                .coerceAtMost(width)
        } else {
            // The single-line width is unwrapped, so text wider than the box fails here.
            textRealWrittenWidth = Layout.getDesiredWidth(text, workPaint)
        }

        // null when the text is not boring; the StaticLayout height is used then.
        val boringLayout = BoringLayout.isBoring(text, workPaint)
        val textRealWrittenHeight = if (!isMultiline && boringLayout != null) {
            // Single-line boring text is measured with a BoringLayout, which doesn't wrap characters or words.
            BoringLayout(text, workPaint, width.toInt(), Layout.Alignment.ALIGN_NORMAL, 1f, 1f, boringLayout, false).height
        } else {
            staticLayout.height
        }

        // Binary search step: on overflow drop this index and everything above, otherwise record
        // it as best and search higher. fontSizes must be ascending for this to hold.
        if (textRealWrittenWidth > width || textRealWrittenHeight > height) {
            // Text does not fit.
            // Look at the lower half.
            maxIndex = currentIndex - 1
            currentIndex = (minIndex + maxIndex) / 2
        } else {
            // Text fits in the box, look at the upper half.
            minIndex = currentIndex + 1
            bestIndex = currentIndex
            currentIndex = (minIndex + maxIndex) / 2
        }
    }
    // Without fitTextToBounds the result is at least fontSizes[3] (4.0f with the default steps),
    // even when that size overflows the box.
    return if (fitTextToBounds) {
        fontSizes[bestIndex]
    } else {
        fontSizes[bestIndex.coerceAtLeast(MINIMUM_SIZE_INDEX)]
    }
}

/**
 * The wrap width is truncated to whole pixels, e.g. 99.8 becomes 99.
 */
private fun createStaticLayout(text: String, paint: Paint, width: Float): StaticLayout {
    return StaticLayout.Builder.obtain(text, 0, text.length, TextPaint(paint), width.toInt()).run {
        build()
    }
}
