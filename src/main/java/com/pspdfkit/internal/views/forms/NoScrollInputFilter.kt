package com.pspdfkit.internal.views.forms

import android.graphics.Rect
import android.text.DynamicLayout
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint

/** Input filter that doesn't let user enter more text into a form element than the box can fit / allow. */
internal class NoScrollInputFilter(private val textView: TextFormElementView) : InputFilter {

    /**
     * Reused for every measurement so that each call to filter() does not allocate a new Rect.
     */
    private val rect = Rect()

    /**
     * Returning null accepts the source as typed, and returning a CharSequence replaces it. An
     * empty source, as in a deletion, skips the loops and returns null.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val charToAdd = source.subSequence(start, end)
        // A copy of the view's paint, so changing textSize during measuring never alters the paint
        // the view draws with.
        val paint = TextPaint().apply { set(textView.paint) }

        if (textView.maxLines == 1) {
            // Single-line text box. Use simple measurements.
            val textViewWidth = textView.width - textView.paddingLeft - textView.paddingRight
            // Characters are dropped from the start, so the tail of the insertion is kept. If
            // nothing fits, str ends empty and "" is returned, which rejects the whole insertion.
            var str = charToAdd
            while (str.isNotEmpty()) {
                // Try removing characters from the start of the string until it fits.
                val newText = dest.replaceRange(dstart, dend, str).toString()
                // Update font size in paint to get a correct measure.
                paint.textSize = textView.calculateTextSizeForCurrentFormElement(newText)
                paint.getTextBounds(newText, 0, newText.length, rect)

                // The comparison is strict, so text exactly as wide as the box counts as not
                // fitting.
                if (rect.width() < textViewWidth) {
                    break
                }
                // It didn't fit, remove the first character and retry.
                str = str.drop(1)
            }
            // null keeps the insertion unchanged. Otherwise only the trimmed suffix is inserted.
            return if (str == charToAdd) null else str
        } else {
            // Multi-line text box. This requires more hacks.
            // Get the maximum height of the display area.
            val textViewHeight = textView.height - textView.paddingBottom - textView.paddingTop

            // Use a builder to optimize string concat performance.
            val newStringBuilder = SpannableStringBuilder(dest.replaceRange(dstart, dend, charToAdd))

            // Get the current layout.
            val layout = textView.layout ?: return null // Null layout, this should be impossible, but in case it isn't, allow whatever string is given.

            // Create a new layout based on the parameters that the layout object gets.
            // This allows us to have a layout object that is not tied to the text view.
            val fakeLayout = DynamicLayout(
                newStringBuilder,
                paint,
                layout.width,
                layout.alignment,
                layout.spacingMultiplier,
                layout.spacingAdd,
                false)

            // Find how much characters we can add to the input until it fits
            // or until we can't add any more characters.
            var str = charToAdd
            // As in the single-line case, an empty result rejects the insertion.
            while (str.isNotEmpty()) {
                // Get the new string that we want to lay out.
                val newText = dest.replaceRange(dstart, dend, str).toString()

                // Update font size in paint to get a correct measure.
                paint.textSize = textView.calculateTextSizeForCurrentFormElement(newText)

                // If the string is still one line, we are OK.
                if (fakeLayout.lineCount == 1) {
                    // A single line is accepted without checking its height.
                    break
                }
                // The comparison is strict, so a height equal to the box height is trimmed
                // further.
                if (fakeLayout.height < textViewHeight) {
                    // The height of all the lines of text is smaller than the text display area.
                    // This text field is intentionally set to be multiple-lines, allow this input.
                    break
                }
                // Height is exceeded. Remove a character and try again.
                str = str.drop(1)
                // DynamicLayout reflows only when the builder is edited. This replace is what
                // makes lineCount and height reflect the shorter candidate on the next pass.
                newStringBuilder.replace(0, newStringBuilder.length, dest.replaceRange(dstart, dend, str))
            }
            return if (str == charToAdd) null else str
        }
    }
}
