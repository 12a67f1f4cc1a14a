package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.utils.PdfLog
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles a text block rendering error by logging it
 *
 * @param handler The [ContentEditingModeHandler] of the page
 */
internal class TextBlockRenderingErrorHandler(
    private val handler: ContentEditingModeHandler,
) : suspend (FlowCollector<ContentEditingResult<RenderTextBlockResult>>, Throwable) -> Unit {
    /**
     * Only logs. Nothing is emitted to the collector, and neither the rendered count nor the
     * stored renderings are changed.
     */
    override suspend fun invoke(collector: FlowCollector<ContentEditingResult<RenderTextBlockResult>>, e: Throwable) {
        PdfLog.e("PSPDF.ContEditModeHand", "Error on textblock rendering page ${handler.pageIndex}: $e")
    }
}
