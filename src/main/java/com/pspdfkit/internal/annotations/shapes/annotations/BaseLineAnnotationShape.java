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
import com.pspdfkit.internal.annotations.shapes.BaseLineShape;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Shape that handles the communication between an annotation and a drawing shape. Type of drawing shape depends on the implementation of this class.
 *
 * @param <ShapeDelegate> Type of the drawing shape.
 */
public class BaseLineAnnotationShape<ShapeDelegate extends BaseLineShape> extends BorderAnnotationShape<ShapeDelegate> {

    /**
     * Previous hash code of the annotation points.
     */
    private int annotationPointsHashCode;

    BaseLineAnnotationShape(@NonNull final ShapeDelegate baseLineShape) {
        super(baseLineShape);
    }

    /**
     * Add points of an annotation to the delegate shape.
     */
    private boolean setAnnotationPoints(@NonNull Annotation annotation, @NonNull Matrix pdfToViewTransformation, float currentPageScale, boolean force) {
        // Points come in PDF coordinates. The hash of the list stands in for a full comparison
        // with the last applied points, so an equal hash counts as the same points.
        final List<PointF> incomingPoints = PresentationUtils.getPoints(annotation);
        int pointsHash = incomingPoints.hashCode();

        // Prevent adding the same points.
        if (annotationPointsHashCode == pointsHash) {
            return false;
        }

        // Save hash for next check.
        annotationPointsHashCode = pointsHash;

        // Transform the points to the coordinate system used for drawing.
        final Matrix pdfCoordinatesToViewCoordinatesTransformation = new Matrix(pdfToViewTransformation);
        // Dividing by the page scale gives unscaled view coordinates, the units the drawing shape
        // keeps its points in.
        pdfCoordinatesToViewCoordinatesTransformation.postScale(1 / currentPageScale, 1 / currentPageScale);

        final List<PointF> transformedPoints = new ArrayList<>(incomingPoints.size());
        for (PointF pdfPoint : incomingPoints) {
            PointF viewPoint = new PointF();
            TransformationUtils.convertPdfPointToViewPoint(pdfPoint, viewPoint, pdfCoordinatesToViewCoordinatesTransformation);
            transformedPoints.add(viewPoint);
        }

        // Don't set points when incoming annotation has the same points as our shape.
        final List<PointF> currentPoints = drawingShape.getPoints();
        // With fewer than two points the shape always takes the incoming points, even equal ones.
        // force also finishes the shape.
        if (currentPoints.size() < 2 || !transformedPoints.equals(currentPoints)) {
            drawingShape.setPoints(transformedPoints);
            if (force) {
                drawingShape.finish();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void addPoint(@NonNull PointF newPoint, @NonNull Matrix pdfToViewTransformation, float currentPageScale) {
        // Reset the points hash so the next set call applies the annotation points again.
        annotationPointsHashCode = 0;

        super.addPoint(newPoint, pdfToViewTransformation, currentPageScale);
    }

    @Override
    public boolean setAnnotation(@NonNull final Annotation annotation, @NonNull Matrix pdfToViewTransformation, float currentPageScale, boolean force) {
        final boolean hasChanged = super.setAnnotation(annotation, pdfToViewTransformation, currentPageScale, force);
        // Non-short-circuit | so the points are still applied when the properties already changed.
        return hasChanged | setAnnotationPoints(annotation, pdfToViewTransformation, currentPageScale, force);
    }

    public final void removeLastPoint() {
        // Reset the points hash so the next set call applies the annotation points again.
        annotationPointsHashCode = 0;
        drawingShape.removeLastPoint();
    }

    /**
     * Null when there are no points. For points a, b, c the result is b; for a, b it is a.
     */
    public final PointF getLastPoint() {
        if (drawingShape.getPoints().isEmpty()) return null;
        // With more than two points the second to last point is returned, otherwise the first one.
        return drawingShape.getPoints().size() > 2 ? drawingShape.getPoints().get(drawingShape.getPoints().size() - 2) : drawingShape.getPoints().get(0);
    }

    public final PointF getFirstPoint() {
        // Null when there are no points.
        return !drawingShape.getPoints().isEmpty() ? drawingShape.getPoints().get(0) : null;
    }

    public final void setTouching(boolean isTouching) {
        drawingShape.setTouching(isTouching);
    }

    public final void finish() {
        drawingShape.finish();
    }

    /**
     * Inverse of the conversion in setAnnotationPoints. Builds a new list and leaves the shape's
     * points unchanged.
     */
    @NonNull
    protected List<PointF> getPointsInPdfCoordinates(@NonNull final Matrix pdfToViewTransformation, final float currentPageScale) {
        final List<PointF> editPoints = new ArrayList<>(drawingShape.getPoints().size());
        for (PointF point : drawingShape.getPoints()) {
            editPoints.add(TransformationUtils.getUnscaledViewPointAsPdfPoint(point, pdfToViewTransformation, currentPageScale));
        }
        return editPoints;
    }

    public List<PointF> getPoints() {
        return drawingShape.getPoints();
    }

    public int getNumberOfPoints() {
        return drawingShape.getPoints().size();
    }

    public boolean hasProperties(@ColorInt int color, @ColorInt int fillColor, float strokeWidth, @NonNull BorderStyle borderStyle, @NonNull BorderEffect borderEffect,
                                 float borderEffectIntensity, @Nullable List<Integer> dashArray, float alpha, @Nullable Pair<LineEndType, LineEndType> lineEnds) {
        // Floats are compared exactly. Objects.equals lets two null dash arrays match.
        return drawingShape.getColor() == color &&
                drawingShape.getFillColor() == fillColor &&
                drawingShape.getStrokeWidth() == strokeWidth &&
                drawingShape.getBorderStyle() == borderStyle &&
                drawingShape.getBorderEffect() == borderEffect &&
                drawingShape.getBorderEffectIntensity() == borderEffectIntensity &&
                Objects.equals(drawingShape.getDashArray(), dashArray) &&
                drawingShape.getAlpha() == alpha;
    }
}
