package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.LineEndType;

/**
 * Static helpers that grow annotation bounds so line ends and cloudy borders are not clipped.
 */
public class ShapeAnnotationUtils {
    /**
     * Convenience method to calculate line end bounding boxes.
     * @param start First point on the shape annotation
     * @param end Last point on the shape annotation
     * @param lineEnd Type of a line end (circle, square, etc)
     * @param lineWidth Width of a line end (thickness of the line)
     * @return Precise line end bounding box
     */
    @NonNull
    public static RectF getLineEndBoundingBox(@NonNull PointF start, @NonNull PointF end, @NonNull LineEndType lineEnd, float lineWidth) {
        // Note: This will have edge cases with certain line end types.
        double angle = Math.atan2(start.y-end.y, end.x-start.x);

        // Note: We should transform into pdf coordinates, but for now we further expand the box size to be on the safe side, since all line end types are currently symetrical.
        Matrix transformMatrix = new Matrix();
        // Uses the same π minus angle form as PolylineShape, so the line end points away from end.
        // Example: start (0,0), end (10,0) gives a 180° rotation.
        transformMatrix.setRotate((float) Math.toDegrees(Math.PI - angle));
        // The translation comes after the rotation so the path rotates about start before being
        // moved there.
        transformMatrix.postTranslate(start.x, start.y);

        final Path path = LineEndsDrawingHelper.createLineEndPath(lineEnd, lineWidth, LineEndsDrawingHelper.getDefaultPdfLineEndLength(start, end, lineWidth));
        RectF boundingRect = new RectF();
        // With an empty path the result is new RectF(), all zeros, not a box at start.
        if (!path.isEmpty()) {
            path.transform(transformMatrix);
            path.computeBounds(boundingRect, true);

            // Expand bounding box for oblique angles - we don't want to cut the line end, if rotated.
            float boxSizeIncreaseValue = - (float) (lineWidth * Math.sqrt(2) / 2d);
            boundingRect.inset(boxSizeIncreaseValue, boxSizeIncreaseValue);
        }

        return boundingRect;
    }

    public static float getLineWidthGrowForAnnotationBoundingBox(@NonNull final AnnotationType annotationType, final float annotationBorderWidth, float borderEffectIntensity) {
        // A cloudy intensity takes precedence over the annotation type.
        if (borderEffectIntensity > 0) {
            return 2f * (annotationBorderWidth + CloudyBorderPathFactory.getArcRadius(borderEffectIntensity));
        }

        switch (annotationType) {
            case LINE:
                // Example: width 2 grows by about 2.83.
                return (float) (Math.sqrt(2) * annotationBorderWidth);

            case POLYLINE:
            case POLYGON:
                // The basic box only takes into account the line thickness, so grow by whichever is greater:
                // the diagonal of the line width or the line end size.
                return Math.max((float) Math.sqrt(2) * annotationBorderWidth, annotationBorderWidth * 10f/2);
        }

        // Other types grow by the plain border width.
        return annotationBorderWidth;
    }

    public static float getLineWidthGrowForAnnotationBoundingBox(@NonNull final Annotation annotation) {
        float cloudyEffectIntensity;
        // Only a CLOUDY effect contributes its intensity. Every other effect counts as 0.
        if (annotation.getBorderEffect() == BorderEffect.CLOUDY) {
            cloudyEffectIntensity = annotation.getBorderEffectIntensity();
        } else {
            cloudyEffectIntensity = 0f;
        }

        return getLineWidthGrowForAnnotationBoundingBox(annotation.getType(), annotation.getBorderWidth(), cloudyEffectIntensity);
    }
}
