/*
 * Detects the text paragraph essentials on the mode handler's page and emits that whole result
 * into the receiving flow collector.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<ContentEditingResult<List<TextBlockEssentials>>>.emitTextBlockEssentials(modeHandler: ContentEditingModeHandler) {
    emit(modeHandler.handler.detectTextParagraphsEssentials(modeHandler.pageIndex))
}
