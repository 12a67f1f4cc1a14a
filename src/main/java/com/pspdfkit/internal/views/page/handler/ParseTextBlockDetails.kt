/*
 * Converts a native content editing result into fully initialized text blocks for the given page
 * size and hands them to the mode handler. The conversion runs on the default dispatcher. If it
 * fails, the error is logged and nothing is collected, so the handler's text blocks stay
 * unchanged.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.command.GetTextBlocks
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size

import java.util.HashMap
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal suspend fun ContentEditingModeHandler.parseTextBlockDetails(
    pageSize: Size,
    nativeContentEditingResult: NativeContentEditingResult
) {
    // Load all fully initialized text blocks, keyed by their id.
    flow<HashMap<UUID, TextBlock>> {
        // If two converted blocks share an id, the later one replaces the earlier in the map.
        val textBlocks = GetTextBlocks.getFullResultConverter(pageSize)
            .convertJSONResult(nativeContentEditingResult)
            .associateByTo(HashMap()) { it.id }
        emit(textBlocks)
    }.flowOn(Dispatchers.Default)
        .catch { e ->
            PdfLog.e("PSPDF.ContEditModeHand", "parseTextBlockDetails($pageIndex)", e)
        }
        .collect(TextBlockDetailsCollector(this))
}
