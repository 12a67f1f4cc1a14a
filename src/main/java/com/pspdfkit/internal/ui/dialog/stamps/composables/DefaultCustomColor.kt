/*
 * Each call supplies a new mutable int state that starts at the third entry of the default custom
 * stamp colors.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import com.pspdfkit.internal.utilities.PresentationUtils

private object DefaultCustomColor : () -> MutableIntState {
    override fun invoke(): MutableIntState =
        mutableIntStateOf(PresentationUtils.ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS[2])
}
