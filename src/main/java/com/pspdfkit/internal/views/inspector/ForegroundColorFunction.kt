/*
 * Sets an annotation's color and always reports a change, without comparing the old value.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation

internal class ForegroundColorFunction(private val value: Int) : (Annotation) -> Boolean {
    override fun invoke(it: Annotation): Boolean {
        it.color = value
        return true
    }
}
