package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.models.TextBlock

import java.util.HashMap
import java.util.UUID

import kotlinx.coroutines.flow.FlowCollector

/**
 * Replaces the handler's whole map, so blocks neither parsed nor modified are dropped.
 */
internal class TextBlockDetailsCollector(private val modeHandler: ContentEditingModeHandler) :
    FlowCollector<java.util.HashMap<java.util.UUID, TextBlock>> {

    override suspend fun emit(value: HashMap<UUID, TextBlock>) {
        // The order needs to be kept here so that modified text blocks take priority over the parsed ones.
        modeHandler.textBlocks = value + modeHandler.modifiedTextBlocks
    }
}
