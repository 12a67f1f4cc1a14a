/*
 * Sets an annotation's overlay text through PresentationUtils and passes its Boolean result
 * straight back to the caller.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

internal class OverlayTextFunction(private val value: String) : (Annotation) -> Boolean {

    override fun invoke(it: Annotation): Boolean {
        return PresentationUtils.setAnnotationOverlayText(it, value)
    }
}
