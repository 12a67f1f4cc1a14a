/*
 * Logs a throwable raised while updating text block essentials, tagged with the mode handler's
 * page index; nothing is emitted into the receiving collector.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.utils.PdfLog

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<ContentEditingResult<List<TextBlockEssentials>>>.logTextBlockEssentialsError(
    th: Throwable,
    modeHandler: ContentEditingModeHandler
) {
    PdfLog.e("PSPDF.ContEditModeHand", "updateTextBlockEssentials(${modeHandler.pageIndex})", th)
}
