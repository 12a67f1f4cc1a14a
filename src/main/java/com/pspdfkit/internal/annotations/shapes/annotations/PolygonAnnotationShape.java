/*
 * Connects a PolygonShape with PolygonAnnotation. The shape's points are converted to PDF
 * coordinates and then either written into an existing annotation or used to build a new one,
 * after which the inherited styling is copied. It extends the line base directly rather than the
 * polyline base, so no line ends are read or written.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.FloatRange;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.internal.annotations.shapes.PolygonShape;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;

public class PolygonAnnotationShape extends BaseLineAnnotationShape<PolygonShape> {

    public PolygonAnnotationShape(@NonNull PolygonShape shape) {
        super(shape);
    }

    public PolygonAnnotationShape() {
        super(new PolygonShape());
    }

    public PolygonAnnotationShape(@ColorInt int color,
                                  @ColorInt int fillColor,
                                  float borderWidth,
                                  @FloatRange(from = 0f, to = 1f) float alpha,
                                  @NonNull BorderStylePreset preset) {
        super(new PolygonShape(color, fillColor, borderWidth, alpha, preset));
    }

    @Override
    public boolean applyToAnnotation(@NonNull Annotation annotation,
                                     @NonNull Matrix canvasMatrix,
                                     float zoom) {
        // Another annotation kind throws before any conversion happens.
        if (!(annotation instanceof PolygonAnnotation)) {
            throw new IllegalArgumentException("You need to pass a PolygonAnnotation to this shape.");
        }

        final List<PointF> pointsInPdfCoordinates = getPointsInPdfCoordinates(canvasMatrix, zoom);
        // Two points are enough here; no three-vertex minimum is applied.
        if (pointsInPdfCoordinates.size() < 2) {
            return false;
        }

        boolean annotationChanged = false;

        PolygonAnnotation polygonAnnotation = (PolygonAnnotation) annotation;
        // Check if the annotation needs updating.
        if (!polygonAnnotation.getPoints().equals(pointsInPdfCoordinates)) {
            annotationChanged = true;
            polygonAnnotation.setPoints(pointsInPdfCoordinates);
        }

        // The property update is on the left of the OR, so it always runs.
        return updateAnnotationProperties(annotation) || annotationChanged;
    }

    @Override
    @Nullable
    public Annotation createAnnotation(@ColorInt int color, @NonNull Matrix canvasMatrix, float zoom) {
        final List<PointF> pointsInPdfCoordinates = getPointsInPdfCoordinates(canvasMatrix, zoom);

        if (pointsInPdfCoordinates.size() < 2) {
            return null;
        }

        PolygonAnnotation polygonAnnotation = new PolygonAnnotation(color, pointsInPdfCoordinates);
        // Copies the inherited styling onto the new polygon; the result flag is ignored.
        updateAnnotationProperties(polygonAnnotation);
        return polygonAnnotation;
    }
}
