package com.pspdfkit.internal.views.page.handler.utils;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration;
import com.pspdfkit.internal.utilities.ConfigurationUtils;

/**
 * Handles guides and snapping logic for shapes with 2 points. Provides the snapped points and a path to draw as
 * guidelines.
 */
public class DrawingResizeGuidesController {

    /**
     * Screen-unit allowance, divided by the zoom scale in snapToGuides.
     */
    @FloatRange(from = 0.0)
    private final float guideSnapAllowance;
    @FloatRange(from = 0.0)
    private final float guideIncrease;
    @NonNull private final Path guidePath = new Path();
    @NonNull private final Paint guidePaint;

    public DrawingResizeGuidesController(@NonNull PdfConfiguration configuration) {
        final AnnotationThemeConfiguration annotationThemeConfiguration = ConfigurationUtils.getAnnotationThemeConfiguration();

        guideSnapAllowance = configuration.getResizeGuideSnapAllowance();
        guideIncrease = annotationThemeConfiguration.guideLineIncrease;
        guidePaint = new Paint();
        guidePaint.setColor(annotationThemeConfiguration.guideLineColor);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(annotationThemeConfiguration.guideLineWidth);
        // DashPathEffect needs an even number of intervals, at least two, and the configured list
        // is copied unchanged, so it has to satisfy that itself.
        final int intervalCount = configuration.getGuideLineIntervals().size();
        final float[] intervals = new float[intervalCount];
        for (int i = 0; i < intervalCount; i++) {
            intervals[i] = configuration.getGuideLineIntervals().get(i);
        }
        guidePaint.setPathEffect(new DashPathEffect(intervals, 0));
    }

    /**
     * Generates a line from (startX,startY) -> (stopX,stopY) and applies the guideline increase.
     */
    private void calculateGuidePath(float startX, float startY, float stopX, float stopY, float aZoomScale) {
        // The overshoot is given in screen units, so it is divided by zoom. An increase of 8 at
        // zoom 2 extends each end by 4, turning (0,0)-(10,10) into (-4,-4)-(14,14).
        float decrease = guideIncrease / aZoomScale;
        if (decrease > 0) {
            float xFactor = startX < stopX ? 1.f : -1.f;
            startX -= decrease * xFactor;
            stopX += decrease * xFactor;
            float yFactor = startY < stopY ? 1.f : -1.f;
            startY -= decrease * yFactor;
            stopY += decrease * yFactor;
        }
        guidePath.reset();
        guidePath.moveTo(startX, startY);
        guidePath.lineTo(stopX, stopY);
    }

    /**
     * Hides the guides by clearing the guide path.
     */
    public void hideGuides() {
        guidePath.reset();
    }

    /**
     * Draws the guides.
     */
    public void onDraw(@NonNull Canvas canvas) {
        // The path is empty until a snap happens and again after hideGuides, so nothing is drawn
        // then.
        if (guidePath.isEmpty()) {
            return;
        }

        canvas.drawPath(guidePath, guidePaint);
    }

    /**
     * Snaps the given point to guides if they are available and returns the snapped point. If no snapping has been
     * applied, then the given point will be returned.
     *
     * @param fixedX Coordinate that is not allowed to move.
     * @param fixedY Coordinate that is not allowed to move.
     */
    @NonNull
    public PointF snapToGuides(float fixedX, float fixedY, @NonNull PointF pointToSnap, float zoomScale) {
        // Make guide snap allowance independent of zoom.
        float snapAllowance = guideSnapAllowance / zoomScale;
        // With no allowance nothing snaps, and the point comes back unchanged without touching the
        // guide path.
        if (snapAllowance == 0) {
            return pointToSnap;
        }

        float deltaX = pointToSnap.x - fixedX;
        float deltaY = pointToSnap.y - fixedY;

        // Snap to the 45-degree diagonal when the horizontal and vertical distances nearly match.
        // With fixed (0,0), point (10,-8) and allowance 3, |10-8| = 2 < 3, so the point becomes
        // (10,-10).
        if (Math.abs(Math.abs(deltaX) - Math.abs(deltaY)) < snapAllowance) {
            float absmax = Math.max(Math.abs(deltaX), Math.abs(deltaY));
            // A delta of exactly zero takes the negative sign here.
            deltaX = absmax * (deltaX > 0 ? 1.f : -1.f);
            deltaY = absmax * (deltaY > 0 ? 1.f : -1.f);

            // pointToSnap is changed in place and returned, so the caller's instance holds the
            // snapped position.
            pointToSnap.x = fixedX + deltaX;
            pointToSnap.y = fixedY + deltaY;

            calculateGuidePath(fixedX, fixedY, pointToSnap.x, pointToSnap.y, zoomScale);
        } else {
            // Outside the allowance any earlier guide is cleared so it is not drawn next to an
            // unsnapped point.
            hideGuides();
        }

        return pointToSnap;
    }
}
