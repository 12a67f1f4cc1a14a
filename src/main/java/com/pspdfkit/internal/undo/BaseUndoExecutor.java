/*
 * Base for typed undo executors: the final undo and redo methods run the subclass's performUndo or
 * performRedo and, only once that returns, notify an optional listener. The listener callback is
 * delivered on the Android main thread, and the edit class given at construction is checked for
 * null and returned by getEditClass.
 */
package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

public abstract class BaseUndoExecutor<T extends Edit> implements UndoExecutor<T> {
    private final String LOG_TAG = "PSPDF.BaseUndoExecutor";

    /**
     * Listener class which is triggered after redo or undo operation was performed.
     */
    public interface UndoExecutorListener<T extends Edit> {
        void onUndoRedo(BaseUndoExecutor<? extends T> executor, T edit);
    }

    @Nullable
    private final UndoExecutorListener<? super T> listener;

    @NonNull
    private final Class<T> editClass;

    protected abstract void performRedo(@NonNull T edit) throws RedoEditFailedException;

    protected abstract void performUndo(@NonNull T edit) throws UndoEditFailedException;

    @NonNull
    @Override
    public final Class<T> getEditClass() {
        return editClass;
    }

    @Override
    public final void redo(@NonNull T edit) throws RedoEditFailedException {
        // If performRedo throws, the exception propagates and the listener is not notified.
        performRedo(edit);
        notifyListeners(edit);
    }

    @Override
    public final void undo(@NonNull T edit) throws UndoEditFailedException {
        // Same order as redo: a failed undo skips the notification.
        performUndo(edit);
        notifyListeners(edit);
    }

    /**
     * Performs the listener callback.
     *
     * @param edit The edit to notify listeners with.
     */
    private void notifyListeners(final T edit) {
        // With no listener there is nothing to schedule.
        if (listener == null) {
            return;
        }
        // Notify listeners of the event on the main thread.
        final UndoExecutorListener<? super T> listener = this.listener;
        // A single-item Observable observed on the main thread moves the callback there; the
        // returned subscription is not kept, so it cannot be cancelled.
        Observable.just(listener)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listenerInstance -> {
                    // An exception from the listener is logged here instead of reaching RxJava's
                    // error handling.
                    try {
                        listenerInstance.onUndoRedo(BaseUndoExecutor.this, edit);
                    } catch (Exception e) {
                        PdfLog.e(LOG_TAG, e, "UndoExecutorListener listener threw unexpected exception");
                    }
                });
    }

    /**
     * Creates an executor that notifies no listener.
     */
    protected BaseUndoExecutor(Class<T> editClass) {
        this(editClass, null);
    }

    protected BaseUndoExecutor(@NonNull Class<T> editClass, @Nullable UndoExecutorListener<? super T> listener) {
        // Rejects a null edit class up front, since getEditClass is declared non-null.
        Preconditions.requireArgumentNotNull(editClass, "editClass");
        this.editClass = editClass;
        this.listener = listener;
    }
}
