/*
 * Records one property change on an annotation as a property key with its value before and after
 * the change, so an executor can write either value back.
 */
package com.pspdfkit.internal.undo.annotations;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

public final class AnnotationPropertyEdit extends AnnotationEdit {

    final int propertyKey;
    @Nullable
    final Object oldValue;
    @Nullable
    final Object newValue;

    /**
     * Reads the page index and object number from the annotation when the edit is built, so the
     * edit stores plain numbers, not the annotation object.
     */
    public AnnotationPropertyEdit(@NonNull Annotation annotation, int propertyKey, @Nullable Object oldValue, @Nullable Object newValue) {
        this(annotation.getPageIndex(), annotation.getObjectNumber(), propertyKey, oldValue, newValue);
    }

    public AnnotationPropertyEdit(@IntRange(from = 0) int pageIndex, int objectNumber, int propertyKey,
                                  @Nullable Object oldValue, @Nullable Object newValue) {
        super(pageIndex, objectNumber);
        this.propertyKey = propertyKey;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}
