/*
 * Copies a border style preset's effect intensity and border effect onto an annotation, intensity
 * first, and always reports a change.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.inspector.views.BorderStylePreset

internal class SetBorderEffectFunction(private val value: BorderStylePreset?) : (Annotation) -> Boolean {
    override fun invoke(it: Annotation): Boolean {
        it.borderEffectIntensity = value!!.borderEffectIntensity
        it.borderEffect = value.borderEffect
        return true
    }
}
