package com.pspdfkit.compose.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/**
 * The state of a popup menu.
 *
 * @param showPopup Whether the menu should be shown at the [lastPress] location.
 * @param lastPress The pixel location of the last tap at which a location was tapped.
 * @param items The items that will be shown in the popup menu.
 */
internal data class PopupMenuState(
    val showPopup: Boolean = false,
    private val lastPress: Offset = Offset.Zero,
    val items: List<PopupMenuItem> = listOf(),
) {
    /**
     * The offset of where the menu will be shown.
     */
    val offset: IntOffset = IntOffset(lastPress.x.roundToInt(), lastPress.y.roundToInt())

    /**
     * hidden() uses every default: no popup, zero offset and no items. shownAt sets showPopup to
     * true and keeps lastPress. offset rounds that position to whole pixels, so (10.4, 20.6)
     * becomes (10, 21).
     */
    companion object {
        /** A menu state that hides any shown popup menu. */
        fun hidden(): PopupMenuState = PopupMenuState()

        /**
         * A menu state that shows a popup menu at the [lastPress] location.
         *
         * @param lastPress The pixel location of the last tap at which a location was pressed.
         * @param items The items that will be shown in the popup menu.
         */
        fun shownAt(lastPress: Offset, items: List<PopupMenuItem>): PopupMenuState =
            PopupMenuState(
                showPopup = true,
                lastPress = lastPress,
                items = items,
            )
    }
}
