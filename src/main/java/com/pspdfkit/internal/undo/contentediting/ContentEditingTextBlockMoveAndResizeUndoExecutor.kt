/*
 * Reverts or reapplies a text block's move and resize in content editing mode. Undo and redo share
 * one routine, and its flag picks which anchor and size the edit returns. If a page handler is
 * active for the edit's page, it moves, resizes and reselects the block; otherwise the block model
 * itself is changed.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler
import com.pspdfkit.internal.undo.BaseUndoExecutor
import com.pspdfkit.undo.exceptions.UndoEditFailedException

internal class ContentEditingTextBlockMoveAndResizeUndoExecutor(
    private val handler: ContentEditingSpecialModeHandler,
    listener: BaseUndoExecutor.UndoExecutorListener<in ContentEditingTextBlockMoveAndResizeEdit>? = null
) : ContentEditingUndoExecutor<ContentEditingTextBlockMoveAndResizeEdit>(
    ContentEditingTextBlockMoveAndResizeEdit::class.java,
    listener
) {

    override fun performUndo(edit: ContentEditingTextBlockMoveAndResizeEdit) {
        performUndoRedoOperation(edit, true)
    }

    override fun performRedo(edit: ContentEditingTextBlockMoveAndResizeEdit) {
        performUndoRedoOperation(edit, false)
    }

    private fun performUndoRedoOperation(
        edit: ContentEditingTextBlockMoveAndResizeEdit,
        isUndo: Boolean
    ) {
        try {
            // If no modified block matches the page and id, nothing happens and no error is
            // thrown.
            handler.getModifiedTextBlock(edit.pageIndex, edit.textBlockId)?.let { block ->
                handler.activePageModeHandlers.firstOrNull { it.pageIndex == edit.pageIndex }?.apply {
                    moveAndResizeTextBlock(block, edit.getAnchor(isUndo)?.asPointF, edit.getSize(isUndo))
                    setSelectedTextBlock(block.id)
                } ?: run {
                    edit.getAnchor(isUndo)?.let { block.moveAnchorTo(it) }
                    edit.getSize(isUndo)?.let {
                        block.setNewUpdateInfo(
                            handler.setWidth(block, it.toFloat()).convertedJSONResult,
                            null
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, including one inside the handler calls, is rethrown as a single
            // exception type that names the direction.
            throw UndoEditFailedException("Content Editing ${if (isUndo) "undo" else "redo"} operation failed", e)
        }
    }
}
