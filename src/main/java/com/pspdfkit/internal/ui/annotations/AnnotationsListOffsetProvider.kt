/*
 * Wraps a Density-receiver lambda that returns an IntOffset; the factory builds one that shifts
 * content only vertically.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

@JvmInline
internal value class AnnotationsListOffsetProvider(
    private val offsetProvider: Density.() -> IntOffset
) {
    /**
     * The translation state is read on each call, not when the provider is built, so later changes
     * show up; this provider ignores density.
     */
    operator fun invoke(density: Density): IntOffset {
        return density.offsetProvider()
    }
}

@Suppress("FunctionName")
internal fun AnnotationsListOffsetProvider(verticalTranslation: State<Int>): AnnotationsListOffsetProvider =
    AnnotationsListOffsetProvider { IntOffset(x = 0, y = verticalTranslation.value) }
