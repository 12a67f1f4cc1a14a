/*
 * Changes a text block's line spacing factor as a layout command: the base Layout receives the
 * external control state with only that factor replaced. Once the result is converted, the factor
 * is stored on the block's state before the base class handles the result.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

internal class SetTextBlockLineSpacingFactor(textBlock: TextBlock, size: Size?, val newFactor: Float?) :
    Layout(
        textBlock,
        size,
        null,
        null,
        textBlock.getModifiedExternalControlState(lineSpacingFactor = newFactor)
    ) {

    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        // A null factor is stored as null, matching what was passed to the layout.
        textBlock.state.lineSpacingFactor = newFactor
        super.onResultConverted(result, nativeResult)
    }
}
