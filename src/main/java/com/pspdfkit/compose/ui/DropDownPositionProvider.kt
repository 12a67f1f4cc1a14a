/*
 * Places a popup at a fixed anchor point and ignores the anchor bounds and the window size.
 */
package com.pspdfkit.compose.ui

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal class DropDownPositionProvider(private val anchor: IntOffset) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        // In left-to-right layouts the popup's right edge meets the anchor, so an anchor x of 300
        // and a width of 120 give 180. In right-to-left layouts the popup starts at the anchor.
        val x = when (layoutDirection) {
            LayoutDirection.Ltr -> anchor.x - popupContentSize.width
            LayoutDirection.Rtl -> anchor.x
        }
        return IntOffset(x, anchor.y)
    }
}
