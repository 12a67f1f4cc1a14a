package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.utils.PdfLog
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles the completion of text block rendering. Logs a normal completion or a completion by cancellation.
 *
 * @param handler The [ContentEditingModeHandler] of the page
 * @param renderedCount The number of text blocks that have been rendered. This is an integer reference, so it can be updated in the closure.
 * @param total The total number of text blocks that will be rendered.
 */
internal class TextBlockRenderingCompletionHandler(
    private val handler: ContentEditingModeHandler,
    private val renderedCount: Ref.IntRef,
    private val total: Int,
) : suspend (FlowCollector<ContentEditingResult<RenderTextBlockResult>>, Throwable?) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<ContentEditingResult<RenderTextBlockResult>>,
        e: Throwable?,
    ) {
        // A null throwable means the flow finished normally.
        if (e == null) {
            // Completed job without errors.
            PdfLog.d("PSPDF.ContEditModeHand", "Completed textblock rendering page ${handler.pageIndex} (rendered ${renderedCount.element}/$total)")
            // Text rendering is switched off only after a normal finish. A cancelled or failed run
            // leaves it unchanged.
            handler.enableTextRendering(false)
        } else if (e is CancellationException) {
            PdfLog.d("PSPDF.ContEditModeHand", "Completed textblock rendering page ${handler.pageIndex} by cancellation (rendered ${renderedCount.element}/$total)")
        }
    }
}
