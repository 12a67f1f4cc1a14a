package com.pspdfkit.internal.utilities

import android.widget.TextView

private const val DEFAULT_TEXT_LENGTH_LIMIT = 20

/**
 * Sets a preview text with fixed length.
 * If the provided text is longer then 20 chars a new string
 * with 17 chars and "..." at the end is formed.
 * The provided text is the text that will be set
 * if [text] is shorter then the provided threshold.
 *
 * @param text The old text.
 */
fun TextView.setTextWithFixedLength(text: String?) {
    // A null text throws NullPointerException here.
    var previewText = text!!
    // If the provided text is longer then the threshold,
    // format it to 17 characters + 3 dots.
    if (previewText.length > DEFAULT_TEXT_LENGTH_LIMIT) {
        // Example: 25 characters become the first 17 plus "...", 20 in total; exactly 20 is kept
        // as is.
        previewText = previewText.substring(0, 17) + "..."
    }
    this.text = previewText
}
