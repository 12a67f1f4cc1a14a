/*
 * Keeps a border-drawing shape and an annotation in step for border style, effect, effect
 * intensity and dash array. When the shape carries measurement properties, it also syncs
 * measurement scale, precision and the measurement value text. setAnnotation reads the annotation
 * into the shape, and updateAnnotationProperties writes the shape back to the annotation. Each
 * step compares before setting, so both methods return true only if something actually changed.
 * previousSecondaryUnit records the document-level secondary unit last applied, so a change in
 * that unit alone rebuilds the shape's measurement properties.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.annotations.measurements.SecondaryMeasurementUnit;
import com.pspdfkit.internal.annotations.shapes.BorderShape;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.Utilities;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;

import java.util.List;
import java.util.Objects;

class BorderAnnotationShape<DrawingShape extends BorderShape> extends BaseAnnotationShape<DrawingShape> {

    /**
     * Holds the secondary unit used for the last rebuild and starts as null, so a document without
     * a secondary unit does not by itself force a rebuild.
     */
    @Nullable private SecondaryMeasurementUnit previousSecondaryUnit = null;

    BorderAnnotationShape(@NonNull DrawingShape drawingShape) {
        super(drawingShape);
    }

    @Override
    public boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix canvasMatrix, float zoom, boolean ignoreState) {
        // The superclass result seeds the flag, and each border field below can only turn it to
        // true.
        boolean updated = super.setAnnotation(annotation, canvasMatrix, zoom, ignoreState);

        // Update our shape with the new values.
        final BorderStyle borderStyle = annotation.getBorderStyle();
        if (drawingShape.getBorderStyle() != borderStyle) {
            updated = true;
            drawingShape.setBorderStyle(annotation.getBorderStyle());
        }

        final BorderEffect borderEffect = annotation.getBorderEffect();
        if (drawingShape.getBorderEffect() != borderEffect) {
            updated = true;
            drawingShape.setBorderEffect(annotation.getBorderEffect());
        }

        final float borderEffectIntensity = annotation.getBorderEffectIntensity();
        // Exact float comparison: any difference, however small, counts as a change.
        if (drawingShape.getBorderEffectIntensity() != borderEffectIntensity) {
            updated = true;
            drawingShape.setBorderEffectIntensity(annotation.getBorderEffectIntensity());
        }

        final List<Integer> dashArray = annotation.getBorderDashArray();
        // Objects.equals compares list elements in order and treats two nulls as equal, so a null
        // dash array on both sides is not a change.
        if (!Objects.equals(drawingShape.getDashArray(), dashArray)) {
            updated = true;
            drawingShape.setDashArray(annotation.getBorderDashArray());
        }

        // Runs last and returns false straight away for shapes without measurement properties.
        updated |= setMeasurementAnnotation(annotation);

        return updated;
    }

    private boolean setMeasurementAnnotation(@NonNull Annotation annotation) {
        boolean updated = false;
        final MeasurementProperties measurementProperties = drawingShape.getMeasurementProperties();
        if (measurementProperties == null) {
            return false;
        }

        MeasurementPrecision precision = annotation.getInternal().getMeasurementPrecision();
        Scale scale = annotation.getInternal().getMeasurementScale();
        InternalPdfDocument internalDocument = annotation.getInternal().getInternalDocument();
        // Without an internal document there is no secondary unit, so null is compared against the
        // remembered one.
        SecondaryMeasurementUnit secondaryUnit = internalDocument != null ? internalDocument.getSecondaryMeasurementUnit() : null;

        // New MeasurementProperties can only be created when scale and precision are defined.
        if ((!measurementProperties.getPrecision().equals(precision) ||
                !measurementProperties.getScale().equals(scale) ||
                !Objects.equals(secondaryUnit, previousSecondaryUnit)) &&
                scale != null && precision != null) {
            // Reached when precision, scale or the secondary unit differ and both scale and
            // precision are present; otherwise the shape keeps its old properties. The new
            // properties keep the existing mode, and the remembered unit is updated only here.
            previousSecondaryUnit = secondaryUnit;
            drawingShape.setMeasurementProperties(new MeasurementProperties(scale, precision, measurementProperties.getMode(), secondaryUnit));
            updated = true;
        }

        final String contents = annotation.getContents();
        // Null contents never clear the shape's value text; only a non-null, different string
        // replaces it.
        if (contents != null && !Objects.equals(drawingShape.getMeasurementValueText(), contents)) {
            drawingShape.setMeasurementValueText(contents);
            updated = true;
        }

        return updated;
    }

    @Override
    protected boolean updateAnnotationProperties(@NonNull Annotation annotation) {
        // Reverse direction: the shape's values are written into the annotation, with the
        // superclass result as the starting flag.
        boolean annotationChanged = super.updateAnnotationProperties(annotation);

        // Copy the new values to the source annotation.
        final BorderStyle newBorderStyle = drawingShape.getBorderStyle();
        if (newBorderStyle != annotation.getBorderStyle()) {
            annotationChanged = true;
            annotation.setBorderStyle(drawingShape.getBorderStyle());
        }

        final BorderEffect newBorderEffect = drawingShape.getBorderEffect();
        if (newBorderEffect != annotation.getBorderEffect()) {
            annotationChanged = true;
            annotation.setBorderEffect(drawingShape.getBorderEffect());
        }

        final float newBorderEffectIntensity = drawingShape.getBorderEffectIntensity();
        if (newBorderEffectIntensity != annotation.getBorderEffectIntensity()) {
            annotationChanged = true;
            annotation.setBorderEffectIntensity(drawingShape.getBorderEffectIntensity());
        }

        final List<Integer> newDashArray = drawingShape.getDashArray();
        if (!Objects.equals(newDashArray, annotation.getBorderDashArray())) {
            annotationChanged = true;
            annotation.setBorderDashArray(Utilities.copyOrNull(drawingShape.getDashArray()));
        }

        final MeasurementProperties measurementProperties = drawingShape.getMeasurementProperties();
        // Shapes without measurement properties stop after the border fields and leave measurement
        // data on the annotation untouched.
        if (measurementProperties == null) {
            return annotationChanged;
        }

        // When the annotation has no string under property key 1001, default measurement text
        // properties are applied, and this alone marks the annotation as changed.
        if (annotation.getInternal().getProperties().getString(1001) == null) {
            PresentationUtils.setDefaultMeasurementTextProperties(annotation);
            annotationChanged = true;
        }

        // Precision and scale are copied from the shape only when equals reports a mismatch with
        // the annotation's current values.
        if (!measurementProperties.getPrecision().equals(annotation.getInternal().getMeasurementPrecision())) {
            annotationChanged = true;
            annotation.getInternal().setMeasurementPrecision(measurementProperties.getPrecision());
        }

        if (!measurementProperties.getScale().equals(annotation.getInternal().getMeasurementScale())) {
            annotationChanged = true;
            annotation.getInternal().setMeasurementScale(measurementProperties.getScale());
        }

        final String contents = annotation.getContents();
        // Unlike the read direction, a null value text on the shape is written through here and
        // clears the annotation's contents.
        if (!Objects.equals(contents, drawingShape.getMeasurementValueText())) {
            annotationChanged = true;
            annotation.setContents(drawingShape.getMeasurementValueText());
        }

        return annotationChanged;
    }
}
