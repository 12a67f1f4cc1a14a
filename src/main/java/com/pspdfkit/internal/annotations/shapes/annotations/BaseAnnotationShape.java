/*
 * Wraps a drawing shape and forwards drawing, point input, progress, page scale and measurement
 * calls to it. It also copies the shared style values (color, fill color, alpha and stroke width)
 * between that shape and an Annotation in both directions. setAnnotation pulls the values from the
 * annotation into the shape, and applyToAnnotation pushes them the other way through
 * updateAnnotationProperties. Each value is compared before it is written, so the returned boolean
 * tells callers whether anything changed.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.internal.annotations.shapes.BaseShape;
import com.pspdfkit.internal.annotations.shapes.Shape;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;

/**
 * Base for a shape that has a delegate shape.
 */
public class BaseAnnotationShape<DrawingShape extends BaseShape> implements AnnotationShape {

    /**
     * The one delegate, set once in the constructor; every style value lives in this shape, so the
     * wrapper keeps no copies of its own to go stale.
     */
    @NonNull
    protected final DrawingShape drawingShape;

    /**
     * Package-private, so only classes in this package can construct it directly.
     */
    BaseAnnotationShape(@NonNull final DrawingShape drawingShape) {
        this.drawingShape = drawingShape;
    }

    /**
     * Copies shape values to the annotation, writing only those that differ, and reports whether
     * any did. The stroke width goes to the line width of ink annotations and to the border width
     * for all other types, matching what setAnnotation reads.
     */
    protected boolean updateAnnotationProperties(@NonNull final Annotation annotation) {
        boolean hasChanged = false;

        if (drawingShape.getColor() != annotation.getColor()) {
            annotation.setColor(drawingShape.getColor());
            hasChanged = true;
        }

        if (drawingShape.getFillColor() != annotation.getFillColor()) {
            annotation.setFillColor(drawingShape.getFillColor());
            hasChanged = true;
        }

        if (drawingShape.getAlpha() != annotation.getAlpha()) {
            annotation.setAlpha(drawingShape.getAlpha());
            hasChanged = true;
        }

        // Floats are compared exactly, so even a tiny difference such as 2.0 against 2.0001 causes
        // a write and reports a change.
        if (drawingShape.getStrokeWidth() != getBorderWidth(annotation)) {
            if (annotation.getType() == AnnotationType.INK) {
                ((InkAnnotation) annotation).setLineWidth(drawingShape.getStrokeWidth());
            } else {
                annotation.setBorderWidth(drawingShape.getStrokeWidth());
            }
            hasChanged = true;
        }

        return hasChanged;
    }

    /**
     * The cast is guarded by the INK type check, so it expects every annotation reporting INK to
     * be an InkAnnotation.
     */
    private float getBorderWidth(@NonNull final Annotation annotation) {
        return annotation.getType() == AnnotationType.INK ? ((InkAnnotation) annotation).getLineWidth() : annotation.getBorderWidth();
    }

    @Override
    public void addPoint(@NonNull PointF newPoint, @NonNull Matrix pdfToViewTransformation, float currentPageScale) {
        drawingShape.addPoint(newPoint, pdfToViewTransformation, currentPageScale);
    }

    /**
     * Same behavior as the interface default: delegates with force set to true.
     */
    @Override
    public boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewTransformation, float currentPageScale) {
        return setAnnotation(annotation, pdfToViewTransformation, currentPageScale, true);
    }

    @Nullable
    @Override
    public Annotation createAnnotation(int targetPage, @NonNull Matrix pdfToViewTransformation, float currentPageScale) {
        // This base level builds no annotation, so callers get null unless a subclass overrides
        // this method.
        return null;
    }

    @Override
    public boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewTransformation, float currentPageScale, boolean force) {
        // The direction here is annotation to shape, and force is not read at this level. For
        // example, if the annotation is red and the shape is blue, the shape becomes red and the
        // method returns true.
        boolean hasChanged = false;
        if (drawingShape.getColor() != annotation.getColor()) {
            drawingShape.setColor(annotation.getColor());
            hasChanged = true;
        }

        if (drawingShape.getFillColor() != annotation.getFillColor()) {
            drawingShape.setFillColor(annotation.getFillColor());
            hasChanged = true;
        }

        if (drawingShape.getAlpha() != annotation.getAlpha()) {
            drawingShape.setAlpha(annotation.getAlpha());
            hasChanged = true;
        }

        if (drawingShape.getStrokeWidth() != getBorderWidth(annotation)) {
            // For ink annotations this reads the line width, so the shape's stroke matches what
            // updateAnnotationProperties would later write back.
            drawingShape.setStrokeWidth(getBorderWidth(annotation));
            hasChanged = true;
        }
        return hasChanged;
    }

    @Override
    public boolean applyToAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewTransformation, float currentPageScale) {
        // The opposite direction, shape to annotation; the transformation and page scale are not
        // needed for these style values.
        return updateAnnotationProperties(annotation);
    }

    @Override
    public boolean showMeasurementText(boolean shouldShowText) {
        return drawingShape.showMeasurementText(shouldShowText);
    }

    @Override
    public boolean isMeasurement() {
        // Counts as a measurement exactly when the delegate holds measurement properties, whether
        // or not its text is currently shown.
        return drawingShape.getMeasurementProperties() != null;
    }

    @Nullable
    @Override
    public String getMeasurementText() {
        return drawingShape.getMeasurementValueText();
    }

    @Override
    public void setMeasurementProperties(@NonNull MeasurementProperties properties) {
        drawingShape.setMeasurementProperties(properties);
    }

    /**
     * Final, so subclasses cannot change how the wrapper draws; drawing always goes to the
     * delegate.
     */
    @Override
    public final void draw(@NonNull Canvas canvas, @NonNull Paint strokePaint, @Nullable Paint fillPaint) {
        drawingShape.draw(canvas, strokePaint, fillPaint);
    }

    @Override
    public final void drawUnscaled(@NonNull Canvas canvas, @NonNull Paint strokePaint, @Nullable Paint fillPaint) {
        drawingShape.drawUnscaled(canvas, strokePaint, fillPaint);
    }

    @Override
    public void hide() {
        drawingShape.hide();
    }

    @NonNull
    @Override
    public Shape.DrawingProgress getDrawingProgress() {
        return drawingShape.getDrawingProgress();
    }

    @Override
    public void setDrawingProgress(@NonNull Shape.DrawingProgress newDrawingProgress) {
        drawingShape.setDrawingProgress(newDrawingProgress);
    }

    @Override
    public boolean setCurrentPageScaleAndMatrix(float currentPageScale, @NonNull Matrix pdfToViewTransformation) {
        return drawingShape.setCurrentPageScaleAndMatrix(currentPageScale, pdfToViewTransformation);
    }

    @Override
    public boolean isShapeValid() {
        return drawingShape.isShapeValid();
    }
}
