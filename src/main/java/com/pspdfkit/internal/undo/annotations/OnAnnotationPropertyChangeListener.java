package com.pspdfkit.internal.undo.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

/**
 * Simple interface for listening to annotation property changes.
 */
public interface OnAnnotationPropertyChangeListener {
    /**
     * Either value may be null, for example when a property is first set or cleared.
     */
    void onAnnotationPropertyChange(@NonNull Annotation annotation, int propertyId, @Nullable Object oldValue, @Nullable Object newValue);
}
