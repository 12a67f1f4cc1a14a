package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.utilities.measurements.MeasurementHelpersKt;
import com.pspdfkit.internal.utilities.measurements.MeasurementLabelValue;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shape with character of line.
 */
public abstract class BaseLineShape extends BorderShape {

    @NonNull
    protected final List<PointF> points = new ArrayList<>();

    /**
     * Flag to indicate if the line is currently being touched.
     */
    private boolean isTouching = false;

    /**
     * Flag to indicate if the line is finished.
     */
    private boolean isFinished = false;

    /**
     * Minimum length of the line to be considered valid.
     */
    private float minimumValidLineLength = 1.0f;

    BaseLineShape(
        @ColorInt final int color,
        @ColorInt final int fillColor,
        @FloatRange(from = 0) final float strokeWidth,
        @FloatRange(from = 0.0f, to = 1.0f) final float alpha,
        @NonNull final BorderStylePreset borderStylePreset
    ) {
        super(color, fillColor, strokeWidth, alpha, borderStylePreset);
    }

    /**
     * Add point to the line. While touching and once the line has at least two points, the last point
     * is replaced with the new point; otherwise the point is appended.
     */
    @Override
    public void addPoint(@NonNull final PointF pointF, @NonNull final Matrix pdfPointsToPageViewTransformation, final float topRightToBottomLeftDistance /* unused */) {
        // While dragging, the end point moves instead of the list growing, so a dragged line keeps
        // two points. The stored PointF is changed in place, so the new point object itself is not
        // kept.
        if (isTouching && points.size() >= 2) {
            points.get(points.size() - 1).set(pointF);
        } else {
            // The caller's PointF object is stored, not a copy.
            points.add(pointF);
        }
        updateMeasurementValueText();
    }

    public void finish() {
        isTouching = false;
        isFinished = true;
        setDrawingProgress(DrawingProgress.DONE);
        showMeasurementText(true);
    }

    /**
     * Use with caution! Changing these PointF values will not take effect instantly, because these PointF
     * objects are not used directly for drawing operations.
     * After you changed PointF values, please call {@link BaseShape#setCurrentPageScaleAndMatrix} to activate changes
     *
     * @return list of {@link PointF}'s defining line shape.
     */
    @NonNull
    public List<PointF> getPoints() {
        // Returns the live internal list, not a copy.
        return points;
    }

    public boolean isFinished() {
        return isFinished;
    }

    @Override
    public boolean isShapeValid() {
        if (points.size() < 2) {
            return false;
        } else {
            // Valid when the first two points differ by at least the minimum on either axis. For
            // example, (0,0)-(0.5,3) is valid, but (0,0)-(0.5,0.5) is not. Later points are
            // ignored.
            return !(Math.abs(points.get(0).x - points.get(1).x) < minimumValidLineLength) ||
                !(Math.abs(points.get(0).y - points.get(1).y) < minimumValidLineLength);
        }
    }

    public void removeLastPoint() {
        // Does nothing on an empty line.
        if (!points.isEmpty()) {
            points.remove(points.size() - 1);
        }
    }

    /**
     * Replace internal list of {@link PointF} with these provided.
     *
     * @param points new set of points.
     */
    public void setPoints(@NonNull final PointF... points) {
        setPoints(Arrays.asList(points));
    }

    public void setTouching(final boolean touching) {
        this.isTouching = touching;
    }

    @Override
    protected boolean shouldDraw() {
        // A line with fewer than two points draws nothing.
        return points.size() >= 2 && super.shouldDraw();
    }

    @Override
    public void updateMeasurementValueText() {
        // Needs properties and a positive scale. The scale stays -1 until
        // setCurrentPageScaleAndMatrix runs, so no text is computed before then.
        if (measurementProperties != null && currentPageScale > 0) {
            final MeasurementLabelValue measurementLabelValue = MeasurementHelpersKt.viewPointsToMeasurementLabelValue(measurementProperties, currentPageScale, points, pdfPointsToPageViewTransformation);
            // A null label keeps the previous text.
            if (measurementLabelValue != null) {
                measurementDisplayText = measurementLabelValue.getLabel();
            }
        }
    }

    public void setPoints(@NonNull final List<PointF> points) {
        this.points.clear();
        this.points.addAll(points);
        updateMeasurementValueText();
    }

}
