/*
 * Shared base for annotation executors: it holds the annotation provider and a map from original
 * to replacement object numbers. Every lookup of an edited annotation resolves the edit's number
 * through that map before asking the provider for it on the edit's page. The map instance comes
 * from the caller, so executors built with the same instance see each other's entries.
 */
package com.pspdfkit.internal.undo.annotations;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.undo.BaseUndoExecutor;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.Locale;

/**
 * Responsible for performing annotation edits.
 */
public abstract class AnnotationUndoExecutor<T extends AnnotationEdit> extends BaseUndoExecutor<T> {
    @NonNull
    protected final AnnotationProviderImpl annotationProvider;
    @NonNull
    private final SparseIntArray objectNumberMap;

    AnnotationUndoExecutor(@NonNull AnnotationProviderImpl annotationProvider,
                           @NonNull SparseIntArray objectNumberMap,
                           @NonNull Class<T> editClass,
                           @Nullable UndoExecutorListener<? super T> listener) {
        super(editClass, listener);

        Preconditions.requireArgumentNotNull(annotationProvider, "annotationProvider may not be null.");
        Preconditions.requireArgumentNotNull(objectNumberMap, "objectNumberMap may not be null.");

        this.annotationProvider = annotationProvider;
        this.objectNumberMap = objectNumberMap;
    }

    /**
     * Follows the chain until a number maps to itself or has no entry; with entries 5→9 and 9→12,
     * resolving 5 gives 12.
     */
    int getResolvedObjectNumber(int objectNumber) {
        final int replacementObjectNumber = objectNumberMap.get(objectNumber, objectNumber);
        if (replacementObjectNumber == objectNumber) {
            return replacementObjectNumber;
        }
        return getResolvedObjectNumber(replacementObjectNumber);
    }

    /**
     * A later entry for the same original number overwrites the earlier one.
     */
    void mapChangedObjectNumber(int originalObjectNumber, int replacementObjectNumber) {
        objectNumberMap.put(originalObjectNumber, replacementObjectNumber);
    }

    @NonNull
    final Annotation retrieveEditedAnnotation(@NonNull AnnotationEdit annotationEdit) {
        final Annotation editedAnnotation = retrieveEditedAnnotationMaybe(annotationEdit);
        if (editedAnnotation == null) {
            throw new IllegalStateException(String.format(Locale.ENGLISH,
                    "Annotation with object number %d on page with index %d was not found.",
                    getResolvedObjectNumber(annotationEdit.objectNumber), annotationEdit.pageIndex));
        }

        return editedAnnotation;
    }

    @Nullable
    public Annotation retrieveEditedAnnotationMaybe(@NonNull AnnotationEdit annotationEdit) {
        return annotationProvider.getAnnotation(annotationEdit.pageIndex, getResolvedObjectNumber(annotationEdit.objectNumber));
    }
}
