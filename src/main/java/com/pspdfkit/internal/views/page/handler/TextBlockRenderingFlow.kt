package com.pspdfkit.internal.views.page.handler

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.utils.Size
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of text block rendering results.
 *
 * @param upstream The upstream flow of text blocks to render
 * @param handler The *ContentEditingModeHandler* of the page
 * @param matrix The matrix to transform the text block rendering
 * @param pageSize The size of the page
 */
internal class TextBlockRenderingFlow(
    private val upstream: Flow<TextBlock>,
    private val handler: ContentEditingModeHandler,
    private val matrix: Matrix,
    private val pageSize: Size,
) : Flow<ContentEditingResult<RenderTextBlockResult>> {
    /**
     * Each collect call collects upstream again and renders every block anew with the same matrix
     * and page size.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<ContentEditingResult<RenderTextBlockResult>>) {
        // Rendering runs in the caller's coroutine. An exception thrown while rendering a block
        // propagates out of collect.
        upstream.collect(
            TextBlockRenderingMapCollector(collector, handler, matrix, pageSize) as FlowCollector<TextBlock>,
        )
    }
}
