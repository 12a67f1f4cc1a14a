package com.pspdfkit.internal.views.annotations;

import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.model.PdfRect;

import nullability.NonNull;
import nullability.Nullable;

/**
 * Defines method for scaling the content of the annotation when the bounding box is changed.
 */
public interface AnnotationContentScaler {

    /**
     * Scales the annotation content from the old bounding box to the new one.
     *
     * @param annotation   annotation to scale
     * @param oldRectangle old bounding box of the annotation
     * @param newRectangle new bounding box of the annotation
     */
    void scale(@NonNull Annotation annotation, @NonNull final PdfRect oldRectangle, @NonNull final PdfRect newRectangle);

    /**
     * Returns true when content of the annotation is scalable.
     *
     * @param annotation    annotation to scale
     * @param editMode      active edit mode
     * @param configuration pdf configuration
     * @param motionEvent   Motion event for this action, may be {@code null}.
     * @return {@code true} if the content of the annotation is scalable.
     */
    boolean isContentScalingAvailable(@NonNull Annotation annotation,
                                      @NonNull EditMode editMode,
                                      @NonNull PdfConfiguration configuration,
                                      @Nullable MotionEvent motionEvent);
}
