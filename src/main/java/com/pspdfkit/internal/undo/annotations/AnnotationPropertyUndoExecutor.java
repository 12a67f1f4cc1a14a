/*
 * Undoes and redoes property edits by finding the annotation through the inherited object-number
 * resolution and writing the edit's old or new value into its property map. Both paths go through
 * one helper that writes the map back and then tells the fragment that the annotation changed. The
 * can-undo and can-redo checks only test whether the annotation is still found; they do not
 * compare the current property values.
 */
package com.pspdfkit.internal.undo.annotations;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

public class AnnotationPropertyUndoExecutor extends AnnotationUndoExecutor<AnnotationPropertyEdit> {
    @NonNull
    private final PdfFragment fragment;

    public AnnotationPropertyUndoExecutor(
        @NonNull AnnotationProviderImpl annotationProvider,
        @NonNull SparseIntArray objectNumberMap,
        @NonNull PdfFragment fragment,
        @Nullable UndoExecutorListener<? super AnnotationPropertyEdit> listener
    ) {
        super(annotationProvider, objectNumberMap, AnnotationPropertyEdit.class, listener);
        this.fragment = fragment;
    }

    /**
     * Reads the property map, stores the value under the key, then sets the whole map back on the
     * annotation; the fragment is notified only after that write.
     */
    private void updateAnnotationProperty(Annotation annotation, int propertyKey, Object value) {
        AnnotationPropertyMap properties = annotation.getInternal().getProperties();
        properties.put(propertyKey, value);
        annotation.getInternal().setProperties(properties);

        // We notify the annotation change when the annotation property is updated.
        fragment.notifyAnnotationHasChanged(annotation);
    }

    @Override
    public boolean canRedo(@NonNull AnnotationPropertyEdit edit) {
        try {
            retrieveEditedAnnotation(edit);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean canUndo(@NonNull AnnotationPropertyEdit edit) {
        try {
            retrieveEditedAnnotation(edit);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void performRedo(@NonNull AnnotationPropertyEdit edit) throws RedoEditFailedException {
        try {
            updateAnnotationProperty(retrieveEditedAnnotation(edit), edit.propertyKey, edit.newValue);
        } catch (Exception e) {
            throw new RedoEditFailedException("Could not perform redo operation.", e);
        }
    }

    @Override
    public void performUndo(@NonNull AnnotationPropertyEdit edit) throws UndoEditFailedException {
        try {
            updateAnnotationProperty(retrieveEditedAnnotation(edit), edit.propertyKey, edit.oldValue);
        } catch (Exception e) {
            throw new UndoEditFailedException("Could not perform undo operation.", e);
        }
    }
}
