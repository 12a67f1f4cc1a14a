/*
 * Undoes and redoes z-order moves by asking the provider to move whatever sits at one index on the
 * page to the other index: redo moves from old to new, undo from new to old. Before either, the
 * checks confirm that the edited annotation is still on the page and that both indices fit the
 * page's current annotation list.
 */
package com.pspdfkit.internal.undo.annotations;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

import java.util.List;

public class AnnotationZIndexUndoExecutor extends AnnotationUndoExecutor<AnnotationZIndexEdit> {

    public AnnotationZIndexUndoExecutor(@NonNull AnnotationProviderImpl annotationProvider,
                                        @NonNull SparseIntArray objectNumberMap,
                                        @Nullable UndoExecutorListener<? super AnnotationZIndexEdit> listener) {
        super(annotationProvider, objectNumberMap, AnnotationZIndexEdit.class, listener);
    }

    @Override
    public boolean canRedo(@NonNull AnnotationZIndexEdit annotationEdit) {
        try {
            final List<Annotation> annotations = annotationProvider.getAnnotations(annotationEdit.pageIndex);
            // The larger of the two indices must be below the list size; for oldZIndex 1 and
            // newZIndex 4, the page needs at least five annotations.
            return annotations.contains(retrieveEditedAnnotation(annotationEdit))
                    && annotations.size() > Math.max(annotationEdit.oldZIndex, annotationEdit.newZIndex);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean canUndo(@NonNull AnnotationZIndexEdit annotationEdit) {
        try {
            final List<Annotation> annotations = annotationProvider.getAnnotations(annotationEdit.pageIndex);
            return annotations.contains(retrieveEditedAnnotation(annotationEdit))
                    && annotations.size() > Math.max(annotationEdit.oldZIndex, annotationEdit.newZIndex);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void performRedo(@NonNull AnnotationZIndexEdit annotationEdit) throws RedoEditFailedException {
        try {
            // Moves by position only; the edit's object number plays no part in choosing which
            // annotation is moved.
            annotationProvider.moveAnnotation(annotationEdit.pageIndex, annotationEdit.oldZIndex, annotationEdit.newZIndex);
        } catch (Exception e) {
            // Failures from the provider are wrapped with the cause kept, so callers see only the
            // redo exception type.
            throw new RedoEditFailedException("Could not perform redo action on z-index change.", e);
        }
    }

    @Override
    protected void performUndo(@NonNull AnnotationZIndexEdit annotationEdit) throws UndoEditFailedException {
        try {
            annotationProvider.moveAnnotation(annotationEdit.pageIndex, annotationEdit.newZIndex, annotationEdit.oldZIndex);
        } catch (Exception e) {
            throw new UndoEditFailedException("Could not perform undo action on z-index change.", e);
        }
    }
}
