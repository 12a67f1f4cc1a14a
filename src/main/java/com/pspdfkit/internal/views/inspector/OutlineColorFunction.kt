/*
 * Sets the outline color through PresentationUtils and returns true regardless of what that call
 * did.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

internal class OutlineColorFunction(private val value: Int) : (Annotation) -> Boolean {

    override fun invoke(it: Annotation): Boolean {
        PresentationUtils.setAnnotationOutlineColor(it, value)
        return true
    }
}
