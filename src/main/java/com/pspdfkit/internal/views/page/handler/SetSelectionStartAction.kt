package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.views.contentediting.ContentEditingEditText

/**
 * Sets the selection on the given [widget] to the given [selStart].
 */
internal class SetSelectionStartAction(
    private val widget: ContentEditingEditText,
    private val selStart: Int
) : () -> Unit {
    /**
     * A negative position puts the cursor after the last character. For example, -1 with length 5
     * gives 5.
     */
    override fun invoke() {
        val position = when {
            selStart < 0 -> widget.length()
            else -> selStart
        }
        widget.setSelection(position)
    }
}
