package com.pspdfkit.internal.views.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

import java.util.List;

/**
 * Represents a group of annotation that can be edited together.
 *
 * @param <T> type of the edited group.
 */
public interface AnnotationViewGroup<T extends Annotation> extends AnnotationView<T> {

    /**
     * @return a list of annotations in the group.
     */
    @NonNull
    List<T> getAnnotations();

    /**
     * Sets annotations for the given view group.
     *
     * @param annotations The annotations to set.
     */
    void setAnnotations(@NonNull List<? extends T> annotations);
}
