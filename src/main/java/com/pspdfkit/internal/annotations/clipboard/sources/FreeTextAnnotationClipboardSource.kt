/*
 * Wraps a free text annotation as a clipboard source, built either from an existing annotation or
 * from plain text, which gets a fixed 100 by 100 rectangle and text size 12. setText edits the
 * wrapped annotation in place rather than replacing it, and equality and hashing look only at the
 * annotation contents.
 */
package com.pspdfkit.internal.annotations.clipboard.sources

import android.graphics.RectF
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.utilities.ClipboardUtils
import java.util.Objects

internal class FreeTextAnnotationClipboardSource : AnnotationClipboardSource {

    constructor(annotation: FreeTextAnnotation) : super() {
        currentAnnotation = annotation
    }

    constructor(text: String) : super() {
        currentAnnotation = createAnnotationForText(text)
    }


    private fun createAnnotationForText(text: String): FreeTextAnnotation {
        return FreeTextAnnotation(0, RectF(0f, 0f, 100f, 100f), text).apply {
            textSize = 12f
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FreeTextAnnotationClipboardSource) return false

        // Two sources whose annotations have the same contents are equal, as are two sources with
        // no annotation.
        return currentAnnotation?.contents == other.currentAnnotation?.contents
    }

    override fun hashCode(): Int {
        // Null contents hash the constant 0 instead, matching equals, which treats two nulls as
        // equal.
        return Objects.hash(currentAnnotation?.contents ?: 0)
    }


    /**
     * Sets the text of the current free text annotation, or creates a new annotation with the given text.
     */
    fun setText(text: String) {
        (currentAnnotation as? FreeTextAnnotation)?.let {
            it.contents = text
        } ?: run {
            // Only reached when no free text annotation is held, for example after reset.
            currentAnnotation = createAnnotationForText(text)
        }
    }

    override fun updateSystemClipboard(): Boolean {
        return (currentAnnotation as? FreeTextAnnotation)?.let {
            // With no free text annotation, the clipboard is left alone and false is returned.
            ClipboardUtils.setClipboardText(it.contents, it.name)
        } ?: false
    }
}
