/*
 * Binds one zoom state to a page renderer, so that a lazy list item draws the page at its index
 * with that zoom state.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pspdfkit.internal.ui.composables.ZoomState

internal class ContinuousLayoutItem2(private val content: @Composable (pageIndex: Int, zoomState: ZoomState) -> Unit, private val zoomState: ZoomState) {
    @Composable
    operator fun invoke(items: LazyItemScope, index: Int) {
        // The item scope is not used.
        content(index, zoomState)
    }
}
