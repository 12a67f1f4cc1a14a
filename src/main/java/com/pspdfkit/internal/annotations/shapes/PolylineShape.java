package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.measurements.MeasurementMode;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws an open polyline through points. The first and last segments can be trimmed for line ends,
 * the outline can be cloudy, and measurement text can be added.
 */
public class PolylineShape extends BaseLineShape {

    /**
     * Built in unscaled coordinates on every drawInner call. It is only scaled into scaledPath
     * when drawn.
     */
    @NonNull
    protected final Path path = new Path();

    /**
     * Shared output for the scaled polyline and for each line end. Its contents are only valid
     * until the next transformPath into it.
     */
    @NonNull
    private final Path scaledPath = new Path();

    /**
     * The line end types to be used to draw the end points.
     */
    @NonNull private Pair<LineEndType, LineEndType> lineEnds;

    /**
     * The first line angle.
     */
    protected float firstLineAngle = 0.0f;

    /**
     * The last line angle.
     */
    protected float lastLineAngle = 0.0f;

    /**
     * A slope for line length calculation. Used to adjust the line-end size according to the line width.
     */
    private final float lineLengthSlope = 1.75f;

    /**
     * Constant added to the calculated line-end length.
     */
    private float lineEndLengthConstantTerm = 12.0f;

    /**
     * Result of calculateLineEndLocation: where the stroke begins or ends, and the rotation used
     * for the line-end path.
     */
    private static class CalculatedLineEndValues {
        // End point coordinates.
        public float x = 0.0f;
        public float y = 0.0f;

        // Angle of the drawn line end in radians.
        public float angle = 0;
    }

    public PolylineShape() {
        // Page 0, color 0 (fully transparent ARGB), thickness 1, opaque, solid, and no line ends.
        this(0, 0, 1f, 1f, BorderStylePreset.SOLID, Pair.create(LineEndType.NONE, LineEndType.NONE));
    }

    /**
     * Creates a new shape instance.
     *
     * @param pageIndex The page index the shape belongs to.
     * @param color Color of the shape.
     * @param thickness The thickness in points of the shape.
     * @param alpha The alpha value of the annotation.
     * @param borderStylePreset The border style preset to be used for the annotation.
     * @param lineEnds The line end types to be used to draw the end points.
     */
    public PolylineShape(
            int pageIndex,
            int color,
            float thickness,
            @FloatRange(from = 0.0, to = 1.0) float alpha,
            @NonNull BorderStylePreset borderStylePreset,
            @NonNull Pair<LineEndType, LineEndType> lineEnds) {
        super(pageIndex, color, thickness, alpha, borderStylePreset);
        this.lineEnds = lineEnds;
    }

    /**
     * For NONE, returns lineEndPoint with angle 0. Otherwise the angle points from nextPoint back
     * out past lineEndPoint. For most types the point is also moved inward so the stroke does not
     * run through the line end.
     */
    private @NonNull PolylineShape.CalculatedLineEndValues calculateLineEndLocation(
            @NonNull final LineEndType lineEndType,
            @NonNull final PointF lineEndPoint,
            @NonNull final PointF nextPoint) {

        PolylineShape.CalculatedLineEndValues currentLineEnd = new PolylineShape.CalculatedLineEndValues();

        currentLineEnd.x = lineEndPoint.x;
        currentLineEnd.y = lineEndPoint.y;

        float lastPointX = nextPoint.x;
        float lastPointY = nextPoint.y;

        // we are done calculating if there are no line ends
        if (lineEndType == LineEndType.NONE) {
            return currentLineEnd;
        }

        // Generate the correct length of our directional vector
        final float magnitude = getLineEndLength(lineEndPoint, nextPoint);

        // Nudges equal coordinates by 0.01. Example: end (10,10) and next (10,50) become next
        // (10.01,50), so identical points still give a non-zero length.
        if (currentLineEnd.x == lastPointX ) {
            lastPointX += 0.01f;
        }
        if (currentLineEnd.y == lastPointY ) {
            lastPointY += 0.01f;
        }

        final float length = (float) Math.sqrt(Math.pow(lastPointX - currentLineEnd.x, 2) + Math.pow(lastPointY - currentLineEnd.y, 2));
        // The 0.001 floor keeps v0 and v1 finite if the distance still rounds to nothing.
        final float adjustedLength = (length > 0.001f) ? length : 0.001f;

        // Unit vector from the line end toward its neighbour.
        final float v0 = (lastPointX - currentLineEnd.x) / adjustedLength;
        final float v1 = (lastPointY - currentLineEnd.y) / adjustedLength;

        // atan2 is in (-π, π], so the angle is in [0, 2π). Example: end (0,0), next (10,0) gives
        // about π, pointing away from the line. The measurement text code relies on this range.
        currentLineEnd.angle = (float) (Math.PI - Math.atan2(currentLineEnd.y - lastPointY, lastPointX - currentLineEnd.x));

        // Types drawn over the full line keep the end point. The others pull the stroke inward by
        // magnitude. Example: magnitude 6 and direction (1,0) move (0,0) to (6,0).
        if (LineEndsDrawingHelper.lineEndNeedsFullLine(lineEndType)) {
            currentLineEnd.x = lineEndPoint.x;
            currentLineEnd.y = lineEndPoint.y;
            return currentLineEnd;
        } else {
            currentLineEnd.x = lineEndPoint.x + magnitude * v0;
            currentLineEnd.y = lineEndPoint.y + magnitude * v1;
            return currentLineEnd;
        }
    }

    @Override
    protected void calculateDrawingParams() {
        super.calculateDrawingParams();

        // The additional unscaled view size value, which is constant whether the
        // page is zoomed out or in.
        float additionalUnscaledViewLineEndLengthConstantTerm = TransformationUtils.convertPdfSizeToViewSize(12, pdfPointsToPageViewTransformation);
        // Divide that constant term, to get the scaled view size value.
        lineEndLengthConstantTerm = additionalUnscaledViewLineEndLengthConstantTerm / currentPageScale;
    }

    @Override
    protected void drawInner(@NonNull final Canvas canvas, @NonNull final Paint paint, @Nullable final Paint fillPaint, final float scale) {
        // With fewer than two points nothing is drawn, and firstLineAngle and lastLineAngle keep
        // their previous values.
        final int pointsCount = points.size();
        // A polygon can have either no points, one point, or more than two points. A polyline can
        // have either no points or more than one point.
        if (pointsCount >= 2) {
            final PointF origin = points.get(0);
            final PointF secondPoint = points.get(1);
            final PointF preLastPoint = points.get(points.size() - 2);
            final PointF lastPoint = points.get(points.size() - 1);
            // Computed even for cloudy borders, because the angles also place the measurement
            // text.
            final PolylineShape.CalculatedLineEndValues firstLineEnd = calculateLineEndLocation(
                    lineEnds.first, origin, secondPoint
            );
            firstLineAngle = firstLineEnd.angle;

            final PolylineShape.CalculatedLineEndValues lastLineEnd = calculateLineEndLocation(
                    lineEnds.second, lastPoint, preLastPoint
            );
            lastLineAngle = lastLineEnd.angle;

            if (!hasCloudyBorderEffect()) {
                // secondPoint and lastPoint are compared by reference. They are the same element
                // when there are exactly two points, so the path goes straight between the two
                // trimmed ends.
                path.reset();
                // Move to the inner part of the first line end.
                path.moveTo(firstLineEnd.x, firstLineEnd.y);

                // Calculate line end positions.
                if (secondPoint == lastPoint) {
                    // Last line end and moveTo
                    path.lineTo(lastLineEnd.x, lastLineEnd.y);
                } else {
                    // Draw line to the second point and then draw the rest of points.
                    path.lineTo(secondPoint.x, secondPoint.y);
                }

                // Adds interior points at indices 2 to size-2. With three points the range is
                // empty.
                if (points.size() > 3) {
                    // Continue from the second point to the last one (linear route), not include last point yet
                    for (int i = 2; i < points.size() - 1; i++) {
                        path.lineTo(points.get(i).x, points.get(i).y);
                    }
                }

                if (secondPoint != lastPoint) {
                    // End the path
                    path.lineTo(lastLineEnd.x, lastLineEnd.y);
                }
            } else {
                // Same vertex order as the plain path, so the cloudy outline also starts and ends
                // at the trimmed line-end points.
                final List<PointF> cloudyBorderEffectPoints = new ArrayList<>(points.size());
                cloudyBorderEffectPoints.add(new PointF(firstLineEnd.x, firstLineEnd.y));
                if (secondPoint == lastPoint) {
                    cloudyBorderEffectPoints.add(new PointF(lastLineEnd.x, lastLineEnd.y));
                } else {
                    cloudyBorderEffectPoints.add(new PointF(secondPoint.x, secondPoint.y));
                }

                if (points.size() > 3) {
                    for (int i = 2; i < points.size() - 1; i++) {
                        // Interior points are added without copying.
                        cloudyBorderEffectPoints.add(points.get(i));
                    }
                }

                if (secondPoint != lastPoint) {
                    // End the path
                    cloudyBorderEffectPoints.add(new PointF(lastLineEnd.x, lastLineEnd.y));
                }

                CloudyBorderPathFactory.createCloudyBorderPathForPolygon(cloudyBorderEffectPoints, unscaledBorderEffectIntensity, path, false);
            }

            // We want to apply the scale at the last step to avoid creating an extra path, then drawing it on a canvas that is already scaled.
            // Instead we scale the path and re-draw it.
            // If the scale factor isn't changed from 1 there is no need to scale, we just proceed to draw the original path and save the overhead of having to scale it.
            if (scale != 1) {
                // scaledPath is overwritten here and again by every drawLineEnd call.
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(scale, scale);
                DrawingUtils.transformPath(path, scaledPath, scaleMatrix);
                canvas.drawPath(scaledPath, paint);
            } else {
                canvas.drawPath(path, paint);
            }

            // Drawn after the stroke and before the line ends.
            drawMeasurementText(canvas, scale);

            // Check if we need to draw a line end the start of the shape.
            if (lineEnds.first != LineEndType.NONE) {
                // Draw line ends.
                drawLineEnd(canvas, paint, fillPaint, scale, lineEnds.first, origin,
                    getLineEndLength(origin, secondPoint), firstLineEnd.angle);
            }

            // Check if we need to draw a line end the end of the shape.
            if (lineEnds.second != LineEndType.NONE) {
                // Draw line ends.
                drawLineEnd(canvas, paint, fillPaint, scale, lineEnds.second, lastPoint,
                    getLineEndLength(preLastPoint, lastPoint), lastLineEnd.angle);
            }
        }
    }

    /**
     * Draws measurement text at coordinates calculated according to geometric properties of the line.
     */
    private void drawMeasurementText(@NonNull final Canvas canvas, final float scale) {
        // All three are required. If any is missing, no text is drawn.
        if (measurementProperties == null || measurementTextPaint == null || measurementDisplayText == null)
        {
            return;
        }

        // DISTANCE labels the first segment. Every other mode labels the last point.
        if (measurementProperties.getMode() == MeasurementMode.DISTANCE) {
            drawDistanceMeasurementText(measurementDisplayText, canvas, scale);
        } else {
            drawPerimeterMeasurementText(measurementDisplayText, canvas, scale);
        }
    }

    /**
     * Renders distance measurement text of a line.
     *
     * @param text Text to be rendered.
     */
    private void drawDistanceMeasurementText(@NonNull final String text, @NonNull final Canvas canvas, final float scale) {
        // Relies on at least two points. drawInner only calls this when that holds.
        final PointF startPoint = points.get(0);
        final PointF endPoint = points.get(1);
        double angleRad = firstLineAngle;
        // Flips angles between π/2 and 3π/2 by π so the text is not upside down. Example: about π
        // for a segment pointing right becomes about 2π, which is unrotated.
        if (firstLineAngle < (3 * Math.PI / 2) && firstLineAngle > Math.PI / 2) {
            if (angleRad > Math.PI) {
                angleRad -= Math.PI;
            } else {
                angleRad += Math.PI;
            }
        }
        final double degrees = Math.toDegrees(angleRad);
        final double r = offsetFromLineToDrawMeasurementText(0);
        // The segment midpoint, moved r along the perpendicular to the segment.
        final double x = (startPoint.x+endPoint.x)/2 + r*Math.cos(angleRad - Math.PI/2);
        final double y = (startPoint.y+endPoint.y)/2 + r*Math.sin(angleRad - Math.PI/2);
        // Rotates (x, y) by -angleRad, so that after canvas.rotate(degrees) the text lands back at
        // (x, y).
        final double polarR = Math.sqrt(x*x + y*y);
        final double polarphi = Math.atan2(y, x);
        final float xr = (float) (polarR*Math.cos(polarphi-angleRad));
        final float yr = (float) (polarR*Math.sin(polarphi-angleRad));
        canvas.save();
        canvas.rotate((float) degrees);
        drawMeasurementTextOnPosition(canvas, scale, text, xr, yr);
        canvas.restore();
    }

    /**
     * Renders perimeter measurement text at the last point of a line.
     *
     * @param text Text to be rendered.
     */
    private void drawPerimeterMeasurementText(@NonNull final String text, @NonNull final Canvas canvas, final float scale) {
        final PointF lastPoint = points.get(points.size() - 1);

        final float offset;

        // For angles in (π, 2π) the text goes above the last point. Otherwise it goes below,
        // lowered by an extra text height.
        if (lastLineAngle > Math.PI && lastLineAngle < 2 * Math.PI) {
            offset = -offsetFromLineToDrawMeasurementText(0);
        } else {
            offset = offsetFromLineToDrawMeasurementText(-6) + measurementTextPaint.getTextSize();
        }

        canvas.save();
        drawMeasurementTextOnPosition(canvas, scale, text, lastPoint.x, lastPoint.y + offset);
        canvas.restore();
    }

    /**
     * @return Returns line end length according to current constants used across shape annotation implementation.
     */
    private float getLineEndLength(@NonNull PointF start, @NonNull PointF end) {
        return LineEndsDrawingHelper.getLineEndLength(
                start, end, unscaledStrokeWidth, lineLengthSlope, lineEndLengthConstantTerm
        );
    }

    private float offsetFromLineToDrawMeasurementText(float offset) {
        // Example: offset 0 and stroke width 2 give 16 PDF points, converted to unscaled view
        // size.
        return TransformationUtils.getUnscaledViewSizeFromPdfPoints(offset + 14 + getStrokeWidth(), pdfPointsToPageViewTransformation, currentPageScale);
    }

    /**
     * Draws a {@link LineEndType} at the given point with the provided parameters.
     *
     * @param canvas The canvas to draw the line end on.
     * @param paint The paint to draw the line end with.
     * @param fillPaint The paint to fill the line end with.
     * @param scale The scale to apply when drawing the line end.
     * @param type The type of line end to draw.
     * @param shapePointF The equivalent point on the shape to draw the line end on.
     * @param lineEndLength The line end length to draw.
     * @param angle The angle to draw the line end at.
     */
    private void drawLineEnd(
        @NonNull final Canvas canvas,
        @NonNull final Paint paint,
        @Nullable final Paint fillPaint,
        final float scale,
        @NonNull final LineEndType type,
        @NonNull final PointF shapePointF,
        final float lineEndLength,
        final float angle) {

        // Line ends are anchored at the untrimmed end points, with the length recomputed from the
        // end segments.
        if (this.points.size() < 2) {
            return;
        }

        // We create an original reference path in unscaled coordinates, so it's easier for us to manipulate, and then just transform it into the correct place.
        final Path path = LineEndsDrawingHelper.createLineEndPath(type, this.unscaledStrokeWidth, lineEndLength);

        // Post-multiplied, so the order is scale, then rotate about the origin, then translate.
        // The line-end path is built at the origin, so rotating after translating would swing it
        // around the page origin.
        final Matrix transformationMatrix = new Matrix();
        transformationMatrix.setScale(scale, scale);
        // Rotate the path around the center first at 0,0.
        transformationMatrix.postRotate((float) Math.toDegrees(angle));
        // Translate the path at to where it needs to be.
        transformationMatrix.postTranslate(shapePointF.x * scale, shapePointF.y * scale);
        DrawingUtils.transformPath(path, scaledPath, transformationMatrix);

        // The paint is shared with the polyline stroke and with other shapes, so its effect and
        // cap are saved here and restored below.
        final PathEffect dashEffect = paint.getPathEffect();
        final Paint.Cap cap = paint.getStrokeCap();

        // We temporarily remove the path effect since when drawing line ends the dashes are long.
        paint.setPathEffect(null);
        // And we set the stroke cap so that dashes are drawn past the end of the path.
        paint.setStrokeCap(Paint.Cap.SQUARE);

        // If the annotation has a fill color and the line end is closed, fill it.
        if (fillPaint != null && LineEndsDrawingHelper.isLineEndFilled(type) && fillPaint.getColor() != Color.TRANSPARENT) {
            // Filled before stroking so the outline stays on top of the fill.
            canvas.drawPath(scaledPath, fillPaint);
        }

        canvas.drawPath(scaledPath, paint);

        // Restore the original path effect and stroke cap.
        paint.setPathEffect(dashEffect);
        paint.setStrokeCap(cap);
    }

    /**
     * @return The line end types to be used to draw the end points.
     */
    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() {
        return lineEnds;
    }

    /**
     * Takes effect on the next draw. Angles and paths are only recomputed in drawInner.
     */
    public void setLineEnds(@NonNull Pair<LineEndType, LineEndType> lineEnds) {
        this.lineEnds = lineEnds;
    }
}
