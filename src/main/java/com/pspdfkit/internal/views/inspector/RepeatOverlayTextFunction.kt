/*
 * Turns repeated overlay text on or off from the selection flag, returning whatever
 * setAnnotationRepeatOverlayText reports.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

internal class RepeatOverlayTextFunction(private val isSelected: Boolean) : (Annotation) -> Boolean {

    override fun invoke(it: Annotation): Boolean {
        return PresentationUtils.setAnnotationRepeatOverlayText(it, isSelected)
    }
}
