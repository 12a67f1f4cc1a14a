/*
 * Exposes writes to the shared currentIndex holder as an (Int) -> Unit callback.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableIntState

internal class CurrentIndexSetter(
    private val currentIndex: MutableIntState,
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        currentIndex.intValue = index
    }
}
