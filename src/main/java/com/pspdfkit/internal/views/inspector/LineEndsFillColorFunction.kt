/*
 * Writes the value to the annotation's fill color and always reports a change.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation

internal class LineEndsFillColorFunction(private val value: Int) : (Annotation) -> Boolean {
    override fun invoke(it: Annotation): Boolean {
        it.fillColor = value
        return true
    }
}
