/*
 * Copies the dash array of the chosen border style preset onto an annotation and always reports a
 * change.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.inspector.views.BorderStylePreset

internal class SetBorderDashArrayFunction(private val value: BorderStylePreset?) : (Annotation) -> Boolean {
    override fun invoke(it: Annotation): Boolean {
        it.borderDashArray = value!!.dashArray
        return true
    }
}
