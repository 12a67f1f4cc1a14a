package com.pspdfkit.internal.views.page.handler

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.utils.Size
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects and converts a text block to a text block rendering result and emits it.
 *
 * @param downstream The [FlowCollector] to emit the text block rendering result to.
 * @param handler The [ContentEditingModeHandler] of the page
 * @param matrix The matrix to transform the text block rendering
 * @param pageSize The size of the page
 */
internal class TextBlockRenderingMapCollector<T>(
    private val downstream: FlowCollector<ContentEditingResult<RenderTextBlockResult>>,
    private val handler: ContentEditingModeHandler,
    private val matrix: Matrix,
    private val pageSize: Size,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // This unchecked cast holds because TextBlockRenderingFlow wraps this collector around a
        // Flow<TextBlock>. Any other element type throws ClassCastException.
        val textBlock = value as TextBlock
        // Each block is rendered and emitted before the next one is taken, so results keep
        // upstream order.
        downstream.emit(handler.renderTextBlock(textBlock, matrix, pageSize))
    }
}
