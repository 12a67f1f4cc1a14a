/*
 * The scrubber is either Hidden or Inline; Inline carries flags for the position display, its
 * background and the slider, plus colors and bottom padding.
 */
package com.lanredor.android.widgets

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

sealed class ScrubberState {
    object Hidden : ScrubberState()

    data class Inline(
        val positionVisible: Boolean,
        val positionBackground: Boolean,
        val sliderVisible: Boolean,
        val backgroundColor: Color,
        val contentColor: Color,
        val bottomPadding: Dp,
    ) : ScrubberState()
}
