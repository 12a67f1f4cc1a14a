/*
 * Specializes the polyline bridge for LineAnnotation, which stores only a start point and an end
 * point instead of a point list. The shape's points are converted to PDF coordinates, and the
 * first two become start and end. applyToAnnotation rewrites them on an existing annotation when
 * they differ, while createAnnotation builds a new one through an overridable factory. Both then
 * copy styling and line ends through updateAnnotationProperties.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.FloatRange;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.internal.annotations.shapes.LineShape;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;
import java.util.Objects;

public class LineAnnotationShape extends BasePolylineAnnotationShape<LineShape> {

    public LineAnnotationShape(@NonNull LineShape lineShape) {
        super(lineShape);
    }

    public LineAnnotationShape() {
        super(new LineShape());
    }

    public LineAnnotationShape(@ColorInt int color,
                               @ColorInt int fillColor,
                               float strokeWidth,
                               @FloatRange(from = 0f, to = 1f) float alpha,
                               @NonNull BorderStylePreset preset,
                               @NonNull Pair<LineEndType, LineEndType> lineEnds) {
        super(new LineShape(color, fillColor, strokeWidth, alpha, preset, lineEnds));
    }

    @Nullable
    private PointF getStartInPdfCoordinates(@NonNull Matrix canvasMatrix, float zoom) {
        final List<PointF> pointsInPdfCoordinates = getPointsInPdfCoordinates(canvasMatrix, zoom);
        if (pointsInPdfCoordinates.size() < 2) {
            return null;
        }

        return pointsInPdfCoordinates.get(0);
    }

    @Nullable
    private PointF getEndInPdfCoordinates(@NonNull Matrix canvasMatrix, float zoom) {
        final List<PointF> pointsInPdfCoordinates = getPointsInPdfCoordinates(canvasMatrix, zoom);
        if (pointsInPdfCoordinates.size() < 2) {
            return null;
        }

        return pointsInPdfCoordinates.get(1);
    }

    @Override
    public boolean applyToAnnotation(@NonNull Annotation annotation,
                                     @NonNull Matrix canvasMatrix,
                                     float zoom) {
        if (!(annotation instanceof LineAnnotation)) {
            throw new IllegalArgumentException("You need to pass a LineAnnotation to this shape.");
        }

        final PointF start = getStartInPdfCoordinates(canvasMatrix, zoom);
        final PointF end = getEndInPdfCoordinates(canvasMatrix, zoom);

        // Null means the shape has fewer than two points, so the annotation is left untouched.
        if (start == null || end == null) {
            return false;
        }

        boolean annotationChanged = false;

        LineAnnotation lineAnnotation = (LineAnnotation) annotation;
        // Check if the annotation needs updating.
        final Pair<PointF, PointF> oldPoints = lineAnnotation.getPoints();
        // If either endpoint differs, both are rewritten together through setPoints.
        if (!Objects.equals(oldPoints.first, start) || !Objects.equals(oldPoints.second, end)) {
            // The annotation has changed
            annotationChanged = true;
            lineAnnotation.setPoints(start, end);
        }

        // The property update is evaluated first, so styling and line ends are written even when
        // the endpoints matched.
        return updateAnnotationProperties(annotation) || annotationChanged;
    }

    @Override
    @Nullable
    public Annotation createAnnotation(@ColorInt int color, @NonNull Matrix canvasMatrix, float zoom) {
        final PointF start = getStartInPdfCoordinates(canvasMatrix, zoom);
        final PointF end = getEndInPdfCoordinates(canvasMatrix, zoom);

        if (start == null || end == null) {
            return null;
        }

        LineAnnotation lineAnnotation = createLineAnnotation(color, start, end);
        // Copies styling and line ends onto the new annotation; the returned flag is not needed
        // for a fresh object.
        updateAnnotationProperties(lineAnnotation);
        return lineAnnotation;
    }

    /**
     * Protected and non-final, so subclasses can return a LineAnnotation subtype while reusing the
     * endpoint checks and property copy.
     */
    protected LineAnnotation createLineAnnotation(int color, PointF start, PointF end) {
        return new LineAnnotation(color, start, end);
    }
}
