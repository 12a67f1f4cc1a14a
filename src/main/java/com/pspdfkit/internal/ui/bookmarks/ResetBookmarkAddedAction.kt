/*
 * Clears the shared added-bookmark flag. It is passed on as the onLastItemAnimated callback.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState

internal class ResetBookmarkAddedAction(
    private val isBookmarkAddedState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        isBookmarkAddedState.value = false
    }
}
