package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.utils.PageRect
import com.pspdfkit.utils.Size

abstract class UpdateInfoBase {

    abstract val contentRect: ContentRect

    abstract val text: String

    /** Identifies rectangle occupied by text block in PDF native coordinates. */
    @field:Transient
    val pageRect = PageRect()

    @field:Transient
    open val maxCharWidth = 0f

    var marginCorrectionForTextBlockPosition = 0f
        private set

    fun calculatePageRectFromInstantJsonCoordinates(pageSize: Size, state: TextBlockStateBase) {
        // Width is at least maxCharWidth so a single glyph always fits. Height is negative so the
        // rect extends down from its top edge, which the y flip below places.
        pageRect.set(
            0f,
            0f,
            MathUtils.max(maxCharWidth, state.maxWidth ?: contentRect.size.x),
            -contentRect.size.y,
        )
        val startX = state.anchor.x + contentRect.offset.x

        // Only a fixed maxWidth wider than the content shifts the block. Otherwise the earlier
        // correction is kept. Example: CENTER, anchor.x 100, maxWidth 200, offset.x -40 gives
        // startX 60 and correction -60, so the left edge is 0.
        if (state.maxWidth != null && state.maxWidth!! > contentRect.size.x) {
            val maxContentWidth = state.maxWidth!!.takeIf { it > contentRect.size.x } ?: state.maxWidth!!
            marginCorrectionForTextBlockPosition = when (state.alignment) {
                Alignment.CENTER -> state.anchor.x - maxContentWidth / 2 - startX
                Alignment.END -> state.anchor.x - maxContentWidth - startX
                else -> state.anchor.x - startX
            }
        }

        // pageRect describes the rectangle belonging to text block, not its content.
        // its top left corner should be placed in such a position that text starts where
        // content stars as well - therefore we subtract content offset
        pageRect.pageRect.offset(
            startX + marginCorrectionForTextBlockPosition,
            pageSize.height - state.anchor.y - contentRect.offset.y,
        )
    }
}
