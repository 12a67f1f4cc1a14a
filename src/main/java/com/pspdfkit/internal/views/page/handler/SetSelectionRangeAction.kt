package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.views.contentediting.ContentEditingEditText

/**
 * Sets the selection on the given [widget] to the given [selStart] and [selEnd].
 */
internal class SetSelectionRangeAction(
    private val widget: ContentEditingEditText,
    private val selStart: Int,
    private val selEnd: Int
) : () -> Unit {
    /**
     * A negative start becomes 0 and a negative end means the text length. For example, (-1, -1)
     * on five characters selects 0 to 5.
     */
    override fun invoke() {
        val start = when {
            selStart < 0 -> 0
            else -> selStart
        }

        val end = when {
            selEnd < 0 -> widget.length()
            else -> selEnd
        }

        widget.setSelection(start, end)
    }
}
