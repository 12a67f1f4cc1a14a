package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;

import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

/**
 * Interface implemented by undo system "executor" classes, which execute operations on
 * the undo/redo stack.
 *
 * <p>Undo system executors handle the actual creation and deletion of items described by edits.
 */
public interface UndoExecutor<E extends Edit> {
    /**
     * Whether an edit is able to be redone.
     *
     * @param edit The edit to check.
     * @return <code>true</code> if the edit can be redone.
     */
    boolean canRedo(@NonNull E edit);

    /**
     * Checks if the undo executor can handle an edit with the provided class.
     * <p>
     * The {@link #getEditClass()} method requires the exact same class to be returned
     * but there are cases when an edit class extends another edit class and needs
     * to be handled by a different executor. This method provides for a way to declare
     * which classes can be handled by this executor.
     * </p>
     *
     * @param editClass The edit class that needs to be checked.
     * @return {@code true} if the undo executor can handle the passed class, {@code false} otherwise.
     */
    default <T extends E> boolean canHandleDerivedEditClass(@NonNull Class<T> editClass) {
        // By default every derived class is declined, so only the exact class from getEditClass()
        // is handled. An executor can override this to claim subclasses of E as well.
        return false;
    }

    /**
     * Whether an edit is able to be undone.
     *
     * @param edit The edit to check.
     * @return <code>true</code> if the edit can be undone.
     */
    boolean canUndo(@NonNull E edit);

    /**
     * The type of edit this executor can handle.
     *
     * @return The edit class.
     */
    Class<? extends Edit> getEditClass();

    /**
     * Performs the redo operation for this edit.
     *
     * @param edit The edit to apply.
     * @throws RedoEditFailedException Thrown if the redo fails.
     */
    void redo(@NonNull E edit) throws RedoEditFailedException;

    /**
     * Performs the undo operation for this edit.
     *
     * @param edit The edit to revert.
     * @throws UndoEditFailedException Thrown if the undo fails.
     */
    void undo(@NonNull E edit) throws UndoEditFailedException;
}
