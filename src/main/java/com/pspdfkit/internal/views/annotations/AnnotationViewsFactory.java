package com.pspdfkit.internal.views.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.l1_2;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.annotations.AnnotationViewsListener;
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy;

/**
 * Factory for creating the annotation views used for editing annotations and view group.
 */
public interface AnnotationViewsFactory {

    /**
     * Creates the annotation view and binds it to the provided annotation.
     */
    @l1_2
    @NonNull
    AnnotationView createAnnotationView(@NonNull Annotation annotation);

    /**
     * Creates the annotation view and binds it to the provided annotation.
     *
     * @param viewStrategyHint Hint which view strategy to use.
     */
    @l1_2
    @NonNull
    AnnotationView createAnnotationView(@NonNull Annotation annotation, @NonNull AnnotationOverlayRenderStrategy.Strategy viewStrategyHint);

    /**
     * Sets the annotation overlay render strategy used by this factory.
     */
    void setAnnotationOverlayRenderStrategy(@Nullable AnnotationOverlayRenderStrategy strategy);

    /**
     * @param annotation An annotation object.
     * @return true if a view can be created for this annotation type.
     */
    boolean canCreateViewForAnnotation(@NonNull Annotation annotation);

    /**
     * Returns whether the provided view is compatible with the current annotation render strategy.
     */
    boolean isAnnotationViewCompatibleWithAnnotationRenderStrategy(@NonNull final AnnotationView annotationView);

    /**
     * Recycles the view and make it ready for use with another annotation.
     */
    @l1_2
    void recycleAnnotationView(@NonNull AnnotationView annotationView);

    /**
     * Destroys all cached views.
     */
    void onDestroyViews();

    /**
     * Adds an AnnotationViewsListener.
     *
     * @param listener The listener to add.
     */
    void addAnnotationViewsListener(@NonNull AnnotationViewsListener listener);

    /**
     * Removes an AnnotationViewsListener.
     *
     * @param listener The listener to remove.
     */
    void removeAnnotationViewsListener(@NonNull AnnotationViewsListener listener);
}
