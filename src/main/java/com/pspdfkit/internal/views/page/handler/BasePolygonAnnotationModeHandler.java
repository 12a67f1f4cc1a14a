package com.pspdfkit.internal.views.page.handler;

import android.graphics.Canvas;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.shapes.Shape;
import com.pspdfkit.internal.annotations.shapes.annotations.BaseLineAnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.internal.views.page.handler.utils.SnapToClosePolygonalShapeHelper;
import com.pspdfkit.internal.views.utils.PointUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

/**
 * Base handler for creating polygonal line-based shapes that can be closed by snapping to their
 * first point.
 */
public abstract class BasePolygonAnnotationModeHandler<T extends BaseLineAnnotationShape>
        extends VariantAwareBaseShapeAnnotationModeHandler<T>
        implements AnnotationManager.OnAnnotationCreationModeSettingsChangeListener {

    /** A point, as in initial point, that is used to hint that the shape can be closed. */
    private PointF firstPointInShape;

    /**
     * Remembers whether the last processed point was within the snapping threshold of the first
     * point
     */
    private boolean isPointWithinSnapToCloseThreshold = false;

    private SnapToClosePolygonalShapeHelper snapToClosePolygonalShapeHelper;

    protected BasePolygonAnnotationModeHandler(
            AnnotationCreationSpecialModeHandler annotationCreationSpecialModeHandler,
            @NonNull AnnotationToolVariant variant) {
        super(annotationCreationSpecialModeHandler, variant);
    }

    @NonNull
    protected abstract T getNewShapeInstance();

    @NonNull
    @Override
    protected final T createNewDrawnShape() {
        // Create a new shape or return the current one.
        currentlyDrawnShape = currentlyDrawnShape == null ? getNewShapeInstance() : currentlyDrawnShape;

        currentlyDrawnShape.setDrawingProgress(Shape.DrawingProgress.IN_PROGRESS);

        return currentlyDrawnShape;
    }

    @Override
    protected PointF getSnappingPointForTouchMove(PointF point) {
        if (firstPointInShape != null && isPointWithinSnapToCloseThreshold) {
            // firstPointInShape is kept unscaled (onTouchMove divides by currentScale before
            // comparing), so it is scaled back here. For example, at scale 2 the point (10, 20)
            // snaps to (20, 40).
            return new PointF(firstPointInShape.x * currentScale, firstPointInShape.y * currentScale);
        }
        return super.getSnappingPointForTouchMove(point);
    }

    private void commonTouchEnd() {
        hideGuides();
        invalidateRenderedShapes();
        saveAnnotations();
        dismissMagnifierForMeasurementAnnotations();
    }

    private void removeListeners() {
        handler.getAnnotationEventDispatcher()
                .removeOnAnnotationCreationModeSettingsChangeListener(this);
    }

    private boolean canCloseShape() {
        // A null shape can never be closed, which also keeps onDraw from showing the close hint
        // when no shape exists.
        if (currentlyDrawnShape == null) {
            return false;
        }
        // The shape can only be closed once it has more than 3 points.
        return currentlyDrawnShape.getNumberOfPoints() > 3;
    }

    /**
     * Closes the shape by replacing its last point with its first point and finishing it.
     */
    private void closeShape() {
        if (currentlyDrawnShape == null) {
            return;
        }

        if (currentlyDrawnShape.isShapeValid() && canCloseShape()) { // Close the shape.
            currentlyDrawnShape.setTouching(false);
            // The last point is the one near the first point, so it is swapped for the exact first
            // point. The point count stays the same, so a closed shape keeps more than 3 points
            // and its last point duplicates the first.
            currentlyDrawnShape.removeLastPoint();
            currentlyDrawnShape.addPoint(firstPointInShape, pdfToViewTransformation, currentScale);
            finishShapeDrawing();
        }
    }

    @Override
    void drawExtendedGuideLines(PointF touch, PointF last) {
        if (currentlyDrawnShape == null) {
            return;
        }

        // Guides start from the last point of the shape, scaled to view coordinates, if there is one.
        final PointF start = currentlyDrawnShape.getLastPoint();
        if (start != null) {
            PointF offsetStart = new PointF();
            offsetStart.set(start.x * currentScale, start.y * currentScale);

            angularGuides.drawGuides(offsetStart, last);
            angularGuides.drawScaleAdjustedSelfGuides(
                    offsetStart, last, currentlyDrawnShape.getPoints(), currentScale);
        } else {
            // With no points yet, guides run from the raw touch position, which is not scaled.
            angularGuides.drawGuides(touch, last);
        }
    }

    protected void finishShapeDrawing() {
        if (currentlyDrawnShape == null) {
            return;
        }

        currentlyDrawnShape.finish();
        invalidateRenderedShapes();
        // Clearing the shape makes the next createNewDrawnShape start a fresh shape instead of
        // extending the finished one.
        currentlyDrawnShape = null;
    }

    /**
     * Called when the annotation creation settings change.
     */
    @Override
    public final void onAnnotationCreationModeSettingsChange(
            @NonNull AnnotationCreationController controller) {

        // If a shape drawing in progress and its state no longer matches properties specified in
        // annotation creation settings, finish the shape; otherwise, just leave it as is.
        if (currentlyDrawnShape != null && hasAnnotationCreationModeSettingsChanged()) {
            finishShapeDrawing();
        }
    }

    protected boolean hasAnnotationCreationModeSettingsChanged() {
        // A missing shape counts as changed.
        return null == currentlyDrawnShape
                || !currentlyDrawnShape.hasProperties(
                handler.getColor(),
                handler.getFillColor(),
                handler.getThickness(),
                handler.getBorderStylePreset().getBorderStyle(),
                handler.getBorderStylePreset().getBorderEffect(),
                handler.getBorderStylePreset().getBorderEffectIntensity(),
                handler.getBorderStylePreset().getDashArray(),
                handler.getAlpha(),
                handler.getLineEnds());
    }

    @Override
    public final boolean onChangeMode() {
        // The listener is added in onEnterMode and removed on both mode change and recycle.
        removeListeners();
        return super.onChangeMode();
    }

    @Override
    boolean onDoubleTap(float x, float y) {
        if (currentlyDrawnShape == null) {
            return false;
        }

        final PointF position = new PointF(x, y);

        // The tapped point is added and then replaced by the first point in closeShape. If the
        // shape can't close, the added point stays.
        dismissMagnifierForMeasurementAnnotations();
        invalidateRenderedShapes();
        currentlyDrawnShape.addPoint(position, pdfToViewTransformation, currentScale);

        closeShape();
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (currentlyDrawnShape != null
                && isPointWithinSnapToCloseThreshold
                && canCloseShape()) {
            // The hint needs all three conditions, so it never shows for shapes too short to
            // close.
            snapToClosePolygonalShapeHelper.onDraw(canvas, firstPointInShape, pageLayout.getZoomScale());
        }
    }

    @Override
    public final void onEnterMode(@NonNull SpecialModeView parentView) {
        super.onEnterMode(parentView);
        handler.getAnnotationEventDispatcher().addOnAnnotationCreationModeSettingsChangeListener(this);
        // onTouchMove and onDraw dereference this helper, so neither may run before onEnterMode.
        snapToClosePolygonalShapeHelper = new SnapToClosePolygonalShapeHelper(handler.getContext());
    }

    @Override
    public final boolean onRecycleMode() {
        removeListeners();
        return super.onRecycleMode();
    }

    @Override
    protected final void onTouchCancel() {
        if (currentlyDrawnShape == null) {
            return;
        }

        // Remove the last added point and end the touch, which also hides the guides.
        currentlyDrawnShape.removeLastPoint();
        commonTouchEnd();
    }

    @Override
    protected final void onTouchDown(float x, float y) {
        super.onTouchDown(x, y);

        if (currentlyDrawnShape == null) {
            return;
        }

        currentlyDrawnShape.setTouching(true);
        firstPointInShape = currentlyDrawnShape.getFirstPoint();
        // This is reset on every touch down, so a flag left over from an earlier gesture cannot
        // snap or close the shape.
        isPointWithinSnapToCloseThreshold = false;
    }

    @Override
    protected void onTouchMove(float x, float y) {
        final PointF point = new PointF(x / currentScale, y / currentScale);
        // This is updated before super.onTouchMove so any snapping for this move reads the flag
        // for the current position.
        isPointWithinSnapToCloseThreshold =
                snapToClosePolygonalShapeHelper.isSnapToSelfEnabled()
                        && PointUtils.arePointsWithinThreshold(
                        point, firstPointInShape, snapToClosePolygonalShapeHelper.getSnappingThreshold());
        super.onTouchMove(x, y);
    }

    @Override
    protected final void onTouchUp() {
        if (currentlyDrawnShape != null) {
            currentlyDrawnShape.setTouching(false);
            // Closing is decided by the flag from the last move, and runs before the touch-end
            // work, so saving sees the closed, finished shape.
            if (isPointWithinSnapToCloseThreshold) {
                closeShape();
            }

            commonTouchEnd();
        }
    }
}
