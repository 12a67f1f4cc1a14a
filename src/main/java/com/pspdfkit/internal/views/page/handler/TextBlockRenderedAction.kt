package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import kotlin.jvm.internal.Ref

/**
 * Action to be executed when a text block is rendered
 */
internal class TextBlockRenderedAction(
    private val renderedCount: Ref.IntRef,
    private val handler: ContentEditingModeHandler,
    private val currentMatrixHash: Long,
) : suspend (ContentEditingResult<RenderTextBlockResult>) -> Unit {
    /**
     * Called once per rendering result, so the count and stored map grow as results arrive.
     */
    override suspend fun invoke(result: ContentEditingResult<RenderTextBlockResult>) {
        // Shared with the completion handler, which logs it against the total. A repeated block id
        // still adds one here but replaces the earlier map entry.
        renderedCount.element++
        // Store the rendering keyed by the text block id.
        handler.renderedTextBlocks[result.convertedJSONResult.id] =
            ContentEditingModeHandler.TextRendering(result.convertedJSONResult, currentMatrixHash)
        // Redraws after every single result, so blocks show up one by one instead of all at the
        // end.
        handler.updateView()
    }
}
