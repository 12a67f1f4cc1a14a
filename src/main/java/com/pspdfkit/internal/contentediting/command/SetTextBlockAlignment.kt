/*
 * Changes a text block's alignment as a layout command: the base Layout receives the block's
 * external control state with only the alignment replaced. When the converted result arrives, the
 * anchor's x is shifted by the block's page-rect width so the text stays in place under the new
 * alignment. The new alignment is then stored, and only after that does the base class process the
 * result.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.contentediting.models.Vec2
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

internal class SetTextBlockAlignment(textBlock: TextBlock, size: Size?, val newAlignment: Alignment) :
    Layout(
        textBlock,
        size,
        null,
        null,
        textBlock.getModifiedExternalControlState(alignment = newAlignment)
    ) {

    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        // The shift treats JUSTIFIED like BEGIN, a CENTER anchor as half the width from BEGIN, and
        // an END anchor as the full width from BEGIN. For example, with a width of 200 and an
        // anchor x of 50, BEGIN to END gives 250, and END to CENTER then gives 150.
        var updatedAnchorX = textBlock.state.anchor.x
        val oldAlignment = textBlock.state.alignment
        when (oldAlignment) {
            Alignment.BEGIN,
            Alignment.JUSTIFIED -> when (newAlignment) {
                Alignment.BEGIN -> Unit
                // The width comes from the block's current page rect, which is read here before
                // super.onResultConverted runs.
                Alignment.CENTER -> updatedAnchorX += textBlock.pageRect.pageRect.width() / 2
                Alignment.END -> updatedAnchorX += textBlock.pageRect.pageRect.width()
                Alignment.JUSTIFIED -> Unit
            }
            Alignment.CENTER -> when (newAlignment) {
                Alignment.BEGIN -> updatedAnchorX -= textBlock.pageRect.pageRect.width() / 2
                Alignment.CENTER -> Unit
                Alignment.END -> updatedAnchorX += textBlock.pageRect.pageRect.width() / 2
                Alignment.JUSTIFIED -> updatedAnchorX -= textBlock.pageRect.pageRect.width() / 2
            }
            Alignment.END -> when (newAlignment) {
                Alignment.BEGIN -> updatedAnchorX -= textBlock.pageRect.pageRect.width()
                Alignment.CENTER -> updatedAnchorX -= textBlock.pageRect.pageRect.width() / 2
                Alignment.END -> Unit
                Alignment.JUSTIFIED -> updatedAnchorX -= textBlock.pageRect.pageRect.width()
            }
        }
        // The anchor is replaced only when x moved, so unchanged alignments keep the existing
        // Vec2.
        if (updatedAnchorX != textBlock.state.anchor.x) {
            textBlock.state.anchor = Vec2(updatedAnchorX, textBlock.state.anchor.y)
        }
        textBlock.state.alignment = newAlignment

        super.onResultConverted(result, nativeResult)
    }
}
