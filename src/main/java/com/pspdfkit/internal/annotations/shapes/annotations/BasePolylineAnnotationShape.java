/*
 * Connects a drawing shape that has line ends with a PolylineAnnotation. applyToAnnotation and
 * createAnnotation convert the shape's points to PDF coordinates and need at least two of them.
 * They then write the points into the annotation or build a new one from them, and finally call
 * updateAnnotationProperties, which copies the inherited styling and the line ends onto the
 * annotation. setAnnotation goes the other way: it lets the superclass sync its state first, then
 * takes the annotation's line ends into the shape. hasProperties adds a line-end comparison to the
 * inherited property checks.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.PolylineAnnotation;
import com.pspdfkit.internal.annotations.shapes.PolylineShape;
import com.pspdfkit.internal.utilities.PresentationUtils;

import java.util.List;
import java.util.Objects;

abstract class BasePolylineAnnotationShape<ShapeDelegate extends PolylineShape> extends BaseLineAnnotationShape<ShapeDelegate> {

    protected BasePolylineAnnotationShape(@NonNull ShapeDelegate drawingShape) {
        super(drawingShape);
    }

    /**
     * Matches only when every inherited check passes and the shape's line-end pair equals the
     * requested one; Objects.equals treats two null pairs as equal, while a null request against a
     * non-null shape pair fails.
     */
    @Override
    public boolean hasProperties(
            @ColorInt int color,
            @ColorInt int fillColor,
            float borderWidth,
            @NonNull BorderStyle borderStyle,
            @NonNull BorderEffect borderEffect,
            float borderEffectIntensity,
            @Nullable List<Integer> borderDashArray,
            float alpha,
            @Nullable Pair<LineEndType, LineEndType> lineEndTypes) {

        return super.hasProperties(color, fillColor, borderWidth, borderStyle, borderEffect,
                borderEffectIntensity, borderDashArray, alpha, lineEndTypes) &&
                Objects.equals(drawingShape.getLineEnds(), lineEndTypes);
    }

    @Override
    public boolean applyToAnnotation(@NonNull Annotation annotation,
            @NonNull Matrix canvasMatrix,
            float zoom) {

        // The type check runs before any conversion, so another annotation kind fails at once with
        // IllegalArgumentException instead of returning false.
        if (!(annotation instanceof PolylineAnnotation)) {
            throw new IllegalArgumentException("You need to pass a PolylineAnnotation to this shape.");
        }

        final List<PointF> pointsInPdfCoordinates = getPointsInPdfCoordinates(canvasMatrix, zoom);
        // With zero or one point there is no polyline to store, so the annotation is left
        // untouched and false reports no change.
        if (pointsInPdfCoordinates.size() < 2) {
            return false;
        }

        boolean annotationChanged = false;
        final PolylineAnnotation polylineAnnotation = (PolylineAnnotation) annotation;
        // Check if the annotation needs updating.
        if (!polylineAnnotation.getPoints().equals(pointsInPdfCoordinates)) {
            annotationChanged = true;
            polylineAnnotation.setPoints(pointsInPdfCoordinates);
        }

        // updateAnnotationProperties is on the left of the OR, so it always runs and writes
        // styling and line ends even when the points already matched.
        return updateAnnotationProperties(annotation) || annotationChanged;
    }

    @Override
    @Nullable
    public Annotation createAnnotation(@ColorInt int color, @NonNull Matrix canvasMatrix, float zoom) {
        final List<PointF> pointsInPdfCoordinates = getPointsInPdfCoordinates(canvasMatrix, zoom);

        // Null tells the caller that nothing storable exists yet, for example when the shape holds
        // a single point.
        if (pointsInPdfCoordinates.size() < 2) {
            return null;
        }

        PolylineAnnotation polylineAnnotation = new PolylineAnnotation(color, pointsInPdfCoordinates);
        // Copies the shape's styling and line ends onto the fresh annotation; the returned flag
        // does not matter for a new object.
        updateAnnotationProperties(polylineAnnotation);
        return polylineAnnotation;
    }

    @Override
    public boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix canvasMatrix, float zoom, boolean force) {
        // The superclass syncs first, and its result is returned when the line ends need no
        // change.
        final boolean result = super.setAnnotation(annotation, canvasMatrix, zoom, force);
        final Pair<LineEndType, LineEndType> lineEndTypes = PresentationUtils.getLineEnds(annotation);
        if (!Objects.equals(lineEndTypes, drawingShape.getLineEnds())) {
            // A null pair from the annotation is never pushed into the shape, so the shape keeps
            // its previous ends and the superclass result is returned.
            if (lineEndTypes != null) {
                drawingShape.setLineEnds(lineEndTypes);
                // Returns true directly because the line ends changed, whatever the superclass
                // reported.
                return true;
            }
        }
        return result;
    }

    @Override
    protected boolean updateAnnotationProperties(@NonNull Annotation annotation) {
        boolean result = super.updateAnnotationProperties(annotation);

        final Pair<LineEndType, LineEndType> lineEndTypes = PresentationUtils.getLineEnds(annotation);
        final Pair<LineEndType, LineEndType> lineEnds = drawingShape.getLineEnds();
        // Writes only when the pairs differ, and missing sides become NONE, so a shape pair of
        // (ARROW, null) is written as (ARROW, NONE). The shape's pair itself is dereferenced, so
        // it must be non-null whenever it differs from the annotation's.
        if (!Objects.equals(lineEndTypes, lineEnds)) {
            final LineEndType startLineEndType = lineEnds.first != null ? lineEnds.first : LineEndType.NONE;
            final LineEndType endLineEndType = lineEnds.second != null ? lineEnds.second : LineEndType.NONE;
            // The |= keeps a true from the superclass even when setLineEnds reports no change.
            result |= PresentationUtils.setLineEnds(annotation, startLineEndType, endLineEndType);
        }

        return result;
    }
}
