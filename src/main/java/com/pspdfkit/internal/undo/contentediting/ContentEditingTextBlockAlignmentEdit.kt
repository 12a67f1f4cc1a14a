package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.Alignment
import java.util.UUID

/**
 * Keeps both the old and new alignment of one text block, so either can be restored.
 */
internal class ContentEditingTextBlockAlignmentEdit(
    pageIndex: Int,
    textBlockId: UUID,
    private val oldAlignment: Alignment,
    private val newAlignment: Alignment
) : ContentEditingEdit(pageIndex, textBlockId) {

    /** Returns either the old or the new alignment, depending on [isOld]. */
    fun getAlignment(isOld: Boolean) = if (isOld) oldAlignment else newAlignment

}
