/*
 * Starts a drag by setting isPlaced and recording the start and target indices.
 * BookmarkSwapCoroutine.swap consumes this state and resets it to -1 and false.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class DragStartHandler(
    private val isPlaced: MutableState<Boolean>,
    private val currentIndex: MutableIntState,
    private val destinationIndex: MutableIntState,
) : (Int, Int) -> Unit {

    override fun invoke(initialIndex: Int, destination: Int) {
        isPlaced.value = true
        currentIndex.intValue = initialIndex
        destinationIndex.intValue = destination
    }
}
