package com.pspdfkit.compose.ui

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal class MenuPositionProvider(private val offset: IntOffset, private val setDropDownAnchor: (offset: IntOffset) -> Unit) : PopupPositionProvider {
    /**
     * Example: anchor top-left (100, 200), offset (10, 0) and popup 80×40 give (70, 160) before
     * clamping.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        // Start offset: the anchor's corner shifted by the given offset.
        val anchorOffset = IntOffset(anchorBounds.topLeft.x + offset.x, anchorBounds.topLeft.y + offset.y)
        // Half the popup width and its full height.
        val dropDownCenterOffset = IntOffset(x = popupContentSize.width / 2, y = popupContentSize.height)
        // Final menu popup position. (start offset - dropdown part center offset).

        val popupPositions = IntOffset(anchorOffset.x - dropDownCenterOffset.x, anchorOffset.y - dropDownCenterOffset.y)
        // Keep the popup inside the anchor bounds; if the bounds are too small, use the unclamped position.
        val safeOffset = try {
            // coerceIn throws when the popup is wider or taller than anchorBounds, because the
            // upper limit is then below the lower one.
            IntOffset(
                popupPositions.x.coerceIn(anchorBounds.left, anchorBounds.right - popupContentSize.width),
                popupPositions.y.coerceIn(anchorBounds.top, anchorBounds.bottom - popupContentSize.height)
            )
        } catch (e: Exception) {
            IntOffset(popupPositions.x, popupPositions.y)
        }

        // Report the drop-down anchor depending on the layout direction.
        when (layoutDirection) {
            // In Ltr the reported anchor is the popup's right edge. DropDownPositionProvider then
            // subtracts the drop-down width from it.
            LayoutDirection.Ltr -> setDropDownAnchor.invoke(safeOffset + IntOffset(x = popupContentSize.width, y = 0))
            LayoutDirection.Rtl -> setDropDownAnchor(safeOffset)
        }

        // The drop-down anchor is reported again each time the position is calculated.
        return safeOffset
    }
}
