package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.shapes.Shape;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;

/**
 * Shape that can be retrieved as annotation.
 */
public interface AnnotationShape extends Shape {

    /**
     * Creates a new instance of an {@link Annotation} that matches the shape parameters.
     */
    @Nullable
    Annotation createAnnotation(int targetPage, @NonNull Matrix pdfToViewTransformation, float currentPageScale);

    /**
     * Add a shape relevant property to a given annotation.
     *
     * @param annotation                The annotation instance to apply the properties to.
     * @param pdfToViewTransformation Pdf to view transformation matrix.
     * @param currentPageScale        Current scale of the page, used to calculate the shape.
     * @return {@code True} if given {@code annotation} has been updated.
     */
    default boolean setAnnotation(@NonNull final Annotation annotation, @NonNull final Matrix pdfToViewTransformation, final float currentPageScale) {
        // This overload always passes force as true.
        return setAnnotation(annotation, pdfToViewTransformation, currentPageScale, true);
    }

    /**
     * Add a shape relevant property to a given annotation.
     *
     * @param annotation                The annotation instance to apply the properties to.
     * @param pdfToViewTransformation Pdf to view transformation matrix.
     * @param currentPageScale        Current scale of the page, used to calculate the shape.
     * @param force                   Flag passed on to implementations.
     * @return {@code True} if given {@code annotation} has been updated.
     */
    boolean setAnnotation(@NonNull final Annotation annotation, @NonNull final Matrix pdfToViewTransformation, final float currentPageScale, boolean force);

    /**
     * Applies the property relevant to this shape to the given annotation. Compared to {@link #setAnnotation}
     * should this method distribute the property changes instead of fetching them from the provided annotation.
     *
     * @param annotation              The annotation instance to apply the properties to.
     * @param pdfToViewTransformation Pdf to view transformation matrix.
     * @param currentPageScale        Current scale of the page, used to calculate the shape.
     * @return {@code True} if given {@code annotation} has been updated.
     */
    boolean applyToAnnotation(@NonNull final Annotation annotation, @NonNull final Matrix pdfToViewTransformation, final float currentPageScale);

    /**
     * Set measurement {@link MeasurementProperties}.
     *
     * @param properties Properties.
     */
    default void setMeasurementProperties(@NonNull final MeasurementProperties properties) {}

    /**
     * Show or hide measurement text.
     *
     * @param shouldShowText {@code true} if measurements should be shown, {@code false} otherwise.
     * @return {@code true} Whether measurementShowText was modified or not.
     */
    default boolean showMeasurementText(boolean shouldShowText) {
        // Default for shapes without measurement support: there is nothing to toggle, so no change
        // is ever reported.
        return false;
    }

    /**
     * Returns {@code true} if the shape is a measurement shape, {@code false} otherwise.
     */
    default boolean isMeasurement() {
        // BaseAnnotationShape overrides this to report whether its drawing shape has measurement
        // properties.
        return false;
    }

    /**
     * Get measurement text (value and units).
     *
     * @return {@code null} if measurements are not enabled, otherwise a string to display.
     */
    @Nullable
    default String getMeasurementText() {
        // Null is also what shapes without measurement support return, so callers must handle it.
        return null;
    }
}
