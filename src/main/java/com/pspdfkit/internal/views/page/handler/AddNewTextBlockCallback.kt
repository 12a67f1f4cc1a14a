package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.undo.contentediting.getUndoData

/**
 * Fills a newly added [TextBlock] with the given content reference or text and records the change for undo.
 */
internal class AddNewTextBlockCallback(
    private val contentRef: ContentRef?,
    private val text: String,
    private val modeHandler: ContentEditingModeHandler
) : (TextBlock) -> Unit {
    /**
     * Undo data is read before any insertion, so the recorded change runs from the block as passed
     * in to its filled state.
     */
    override fun invoke(textBlock: TextBlock) {
        // Get the old undo data.
        val oldUndoData = textBlock.getUndoData()

        // Insert the content ref; fall back to the text if there is none or inserting it fails.
        val contentRefInserted = contentRef != null && try {
            modeHandler.handler.insertContentRef(
                textBlock,
                null,
                contentRef.textBlockId,
                contentRef.version,
                contentRef.range
            )
            true
        } catch (e: PSPDFKitException) {
            false
        }
        // With no inserted reference and empty text, the block stays unchanged, but a change is
        // still recorded for undo.
        if (!contentRefInserted && text.isNotEmpty()) {
            modeHandler.handler.insertText(textBlock, text)
        }

        // Record undo redo change.
        modeHandler.recordNativeChangeUndoRedoForTextBlock(textBlock, oldUndoData)
    }
}
