/*
 * Collects freehand ink strokes as lists of points and draws them as smoothed cubic Bezier splines
 * built by InkPathInterpolator. One shared Path holds the splines of every line with two or more
 * points, while single-point lines have no path segment and are drawn as dots at draw time.
 * addPoint appends to the current points list and rebuilds the whole path, and setLines replaces
 * all lines and rebuilds it. Both mutators set isDirty, which only clearDirty resets.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.utils.PdfUtils;

import java.util.ArrayList;
import java.util.List;

public final class InkShape extends BaseShape {

    // Whether lines are drawn as cubic Bezier splines through the points.
    private static final boolean USE_CUBIC_BEZIER = true;

    /**
     * Initial capacity hint for the current stroke's list, so typical strokes grow without
     * reallocating.
     */
    private static final int AVERAGE_POINTS_IN_ONE_CURVE = 500;

    /**
     * We want to directly hang lines and points in this.
     */
    @NonNull
    private final List<List<PointF>> lines = new ArrayList<>();

    /**
     * Scratch path and matrix reused on each scaled draw so drawInner does not allocate per frame.
     */
    private final Path scaledPath = new Path();
    private final Matrix scaleTransformation = new Matrix();

    @NonNull
    private List<PointF> points = new ArrayList<>(AVERAGE_POINTS_IN_ONE_CURVE);

    /**
     * Set by addPoint and setLines; it stays true until clearDirty is called, so callers can poll
     * whether the lines changed since they last looked.
     */
    private boolean isDirty;

    private final Path path = new Path();

    public InkShape() {
        // Delegates with a 0x0 canvas and both scale values at 1.
        this(0, 0, 1, 1);
    }

    public InkShape(@Px int drawingCanvasWidth, @Px int drawingCanvasHeight, @FloatRange(from = 1) float pdfToViewScaleFactor, @FloatRange(from = 0, to = 1) float currentPageScale) {
        super(drawingCanvasWidth, drawingCanvasHeight, pdfToViewScaleFactor, currentPageScale);
        // The points list object itself is added, not a copy, so addPoint's in-place appends show
        // up in lines and in drawInner's loops.
        lines.add(points);
    }

    @Override
    public void addPoint(@NonNull PointF p, @NonNull Matrix pdfToViewMatrix, float pdfToViewScaleFactor) {
        isDirty = true;
        if (points.isEmpty()) {
            // A lone point gives the path only a moveTo and no visible segment; drawInner renders
            // it through the size-one dot loop instead.
            path.moveTo(p.x, p.y);
            points.add(p);
        } else {
            final PointF lastPoint = points.get(points.size() - 1);
            points.add(p);
            // The path is rebuilt from the splines of all lines, the current points list last, on
            // every added point.
            path.reset();
            for (List<PointF> line : lines) {
                // The identity check keeps the current list from being added twice, since it is
                // appended last below. Lines under two points are skipped because the interpolator
                // throws for fewer than two knots.
                if (line != points && line.size() >= 2) {
                    InkPathInterpolator.addCubicBezierToPath(path, line);
                }
            }
            // Safe to call here because this branch runs only after a second point was added, so
            // points holds at least two knots.
            InkPathInterpolator.addCubicBezierToPath(path, points);
        }
    }

    @Override
    protected void drawInner(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint,
                             float scaleFactor) {
        if (fillPaint != null && getFillColor() != Color.TRANSPARENT) {
            // The fill covers the bounding box of all lines, computed with the stroke width,
            // rather than the stroke shapes themselves.
            RectF dirtyRect = PdfUtils.boundingBoxFromLines(lines, paint.getStrokeWidth());
            if (scaleFactor != 1) {
                scaleTransformation.setScale(scaleFactor, scaleFactor);
                TransformationUtils.transformPdfRect(dirtyRect, scaleTransformation);
            }
            canvas.drawRect(dirtyRect, fillPaint);
        }

        for (List<PointF> line : lines) {
            // Single-point lines produce no path segment, so they are drawn here and scaled by
            // hand to match the scaled path.
            if (line.size() == 1) {
                PointF pt = line.get(0);
                canvas.drawPoint(pt.x * scaleFactor, pt.y * scaleFactor, paint);
            }
        }

        if (!path.isEmpty()) {
            // At scale 1 the stored path is drawn directly, which skips copying it into
            // scaledPath.
            if (scaleFactor == 1) {
                canvas.drawPath(path, paint);
            } else {
                scaleTransformation.setScale(scaleFactor, scaleFactor);
                DrawingUtils.transformPath(path, scaledPath, scaleTransformation);
                canvas.drawPath(scaledPath, paint);
            }
        }
    }

    @NonNull
    public List<List<PointF>> getLines() {
        return lines;
    }

    public boolean isDirty() {
        return isDirty;
    }

    /**
     * @return True, only if we have at least one point we can render.
     */
    @Override
    public boolean isShapeValid() {
        // Only the current points list is checked, not the other lines.
        return !points.isEmpty();
    }

    public void setLines(@NonNull List<List<PointF>> lines, @NonNull Matrix pdfToViewMatrix, float pdfToViewScaleFactor) {
        this.lines.clear();
        isDirty = true;
        path.reset();
        this.lines.addAll(lines);
        for (List<PointF> points : lines) {
            // Skips lines too short for a spline, since the interpolator rejects fewer than two
            // knots.
            if (points.size() < 2) {
                continue;
            }
            InkPathInterpolator.addCubicBezierToPath(path, points);
        }
    }

    public void clearDirty() {
        isDirty = false;
    }

    @Override
    protected void updatePaint(@NonNull Paint paint, @Nullable Paint fillPaint, float scalingFactor) {
        super.updatePaint(paint, fillPaint, scalingFactor);
        // Round caps make the drawPoint calls for single-point lines render as round dots, and
        // round joins smooth sharp turns between curve segments.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Drops any path effect, so ink strokes are never dashed.
        paint.setPathEffect(null);
    }

}
