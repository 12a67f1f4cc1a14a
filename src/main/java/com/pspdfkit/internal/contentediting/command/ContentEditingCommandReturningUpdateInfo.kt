/*
 * Base for content editing commands whose result decodes to UpdateInfo; once converted, that info
 * is written back into the text block held by the command, together with its page size.
 */
package com.pspdfkit.internal.contentediting.command

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

/**
 * A parent class for content editing commands that update a content block model and return updated [UpdateInfo].
 */
@StabilityInferred(parameters = 0)
abstract class ContentEditingCommandReturningUpdateInfo<InputType>(
    val textBlock: TextBlock,
    val pageSize: Size?
) : ContentEditingCommand<InputType, UpdateInfo>() {
    /**
     * Deserializer for decoding the command's result into UpdateInfo.
     */
    override val resultDeserializer = UpdateInfo.serializer()

    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        // The native result goes unused; only the decoded info and the constructor's nullable page
        // size reach the text block.
        textBlock.setNewUpdateInfo(result, pageSize)
    }
}
