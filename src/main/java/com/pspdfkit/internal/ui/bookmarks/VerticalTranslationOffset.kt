/*
 * Produces IntOffset(0, verticalTranslation.value), a vertical-only shift that reads the state
 * each time the offset is computed.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

internal class VerticalTranslationOffset(
    private val verticalTranslation: State<Int>,
) : (Density) -> IntOffset {

    override fun invoke(density: Density): IntOffset = IntOffset(0, verticalTranslation.value)
}
