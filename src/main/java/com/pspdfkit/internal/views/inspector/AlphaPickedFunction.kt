/*
 * Sets an annotation's alpha, returning true only when the value changed; an equal alpha leaves it
 * untouched.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation

internal class AlphaPickedFunction(private val newAlpha: Float) : (Annotation) -> Boolean {
    override fun invoke(it: Annotation): Boolean {
        if (it.alpha == newAlpha) {
            return false
        }
        it.alpha = newAlpha
        return true
    }
}
