/*
 * Stores one bookmark's slide state in a SnapshotStateMap, so Compose readers of that entry
 * recompose. swap later resets every entry to NONE.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.ui.composables.SlideState

internal class SlideStatePutter(
    private val slideStates: SnapshotStateMap<Bookmark, SlideState>,
) : (Bookmark, SlideState) -> Unit {

    override fun invoke(bookmark: Bookmark, slideState: SlideState) {
        slideStates.put(bookmark, slideState)
    }
}
