/*
 * Passes each emitted essentials result to the mode handler, split into its converted JSON result
 * and its raw native result, with nothing filtered out.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials

import kotlinx.coroutines.flow.FlowCollector

internal class TextBlockEssentialsCollector(private val modeHandler: ContentEditingModeHandler) :
    FlowCollector<ContentEditingResult<List<TextBlockEssentials>>> {

    override suspend fun emit(value: ContentEditingResult<List<TextBlockEssentials>>) {
        modeHandler.onTextBlockEssentialsQueried(value.convertedJSONResult, value.nativeResult)
    }
}
