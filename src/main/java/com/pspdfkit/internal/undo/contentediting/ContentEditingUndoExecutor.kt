package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.undo.BaseUndoExecutor

/**
 * Content editing mode [UndoExecutor] for implementing logic related to
 * [UndoEdit]'s in content editing mode.
 */
internal abstract class ContentEditingUndoExecutor<T : ContentEditingEdit>(
    editClass: Class<T>,
    listener: BaseUndoExecutor.UndoExecutorListener<in T>?
) : BaseUndoExecutor<T>(editClass, listener) {

    /**
     * Always true, with no precheck, so an edit that cannot be applied only shows up when it runs.
     */
    public override fun canUndo(edit: T): Boolean = true

    public override fun canRedo(edit: T): Boolean = true
}
