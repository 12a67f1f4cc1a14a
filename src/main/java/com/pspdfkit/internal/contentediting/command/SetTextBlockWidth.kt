/*
 * Changes a text block's maximum width as a layout command, passing the modified external control
 * state to Layout. On the converted result, the stored width is set before the base handling runs.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

internal class SetTextBlockWidth(textBlock: TextBlock, size: Size?, val newWidth: Float?) :
    Layout(
        textBlock,
        size,
        null,
        null,
        textBlock.getModifiedExternalControlState(maxWidth = newWidth)
    ) {

    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        // The stored width never drops below the widest character. For example, a newWidth of 10
        // with a maxCharWidth of 14 stores 14, and a null newWidth stores maxCharWidth.
        textBlock.state.maxWidth = maxOf(newWidth ?: 0f, result.maxCharWidth)
        super.onResultConverted(result, nativeResult)
    }
}
