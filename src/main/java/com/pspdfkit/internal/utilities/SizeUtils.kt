/*
 * Converts between pixels, dp and sp by running the Density conversions inside with(density).
 * Results therefore follow the given density, and the font scale too for sp.
 */
package com.pspdfkit.internal.utilities

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

fun pxToDp(px: Int, density: Density): Dp {
    return with(density) { px.toDp() }
}

fun pxToDp(px: Float, density: Density): Dp {
    return with(density) { px.toDp() }
}

fun pxToSp(px: Float, density: Density): TextUnit {
    return with(density) { px.toSp() }
}

fun dpToPx(dp: Dp, density: Density): Float {
    return with(density) { dp.toPx() }
}
