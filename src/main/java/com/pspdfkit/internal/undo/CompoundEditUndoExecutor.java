package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;

import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

/**
 * An {@link UndoExecutor} implementation that handles a {@link CompoundEdit} by passing each
 * of its edits to the registered undo executor for that edit.
 */
public class CompoundEditUndoExecutor extends BaseUndoExecutor<CompoundEdit> {

    private final UndoExecutorRegistry registry;

    public CompoundEditUndoExecutor(UndoExecutorRegistry registry) {
        super(CompoundEdit.class);
        this.registry = registry;
    }

    @Override
    public boolean canRedo(@NonNull CompoundEdit edit) {
        // Redo starts with the first edit, so only that one is checked.
        if (!edit.getEdits().isEmpty()) {
            Edit e = edit.getEdits().get(0);
            UndoExecutor executor = registry.retrieveExecutor(e);
            // The result is false when no executor is registered for that edit.
            return executor != null && executor.canRedo(e);
        }

        // An empty compound edit can be neither redone nor undone.
        return false;
    }

    @Override
    public boolean canUndo(@NonNull CompoundEdit edit) {
        // Undo starts with the last edit, so only that one is checked.
        if (!edit.getEdits().isEmpty()) {
            Edit e = edit.getEdits().get(edit.getEdits().size() - 1);
            UndoExecutor executor = registry.retrieveExecutor(e);
            return executor != null && executor.canUndo(e);
        }

        return false;
    }

    @Override
    public void performRedo(@NonNull CompoundEdit edit) throws RedoEditFailedException {
        // Edits are redone in list order. If one throws, the later edits are skipped and the
        // earlier ones stay redone.
        for (final Edit e : edit.getEdits()) {
            registry.retrieveExecutor(e).redo(e);
        }
    }

    @Override
    public void performUndo(@NonNull CompoundEdit edit) throws UndoEditFailedException {
        // Undo runs in the reverse order of redo.
        for (int i = edit.getEdits().size() - 1; i >= 0; i--) {
            final Edit e = edit.getEdits().get(i);
            // If one throws, the edits before it in the list are not undone, while the ones after
            // it stay undone.
            registry.retrieveExecutor(e).undo(e);
        }
    }
}
