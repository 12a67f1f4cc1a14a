package com.pspdfkit.internal.views.annotations;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration;
import com.pspdfkit.internal.utilities.ConfigurationUtils;
import com.pspdfkit.internal.utilities.MathUtils;

/**
 * Shows resize guides when holding on a resizing handle.
 */
public class ResizeGuides {

    enum ResizeGuide {
        /** No resizing takes place. */
        NONE,
        /** Snap to a vertical line. */
        VERTICAL,
        /** Snap to a horizontal line. */
        HORIZONTAL,
        /** Snap to a diagonal line going from top-left to bottom-right. */
        DIAGONAL_TOP_LEFT,
        /** Snap to a diagonal line going from top-right to bottom-left. */
        DIAGONAL_TOP_RIGHT
    }

    /**
     * Expressed as "{@code width:height}" in such a way that {@code width > height}.
     */
    private static final float LARGE_ASPECT_RATIO_THRESHOLD = 3f;

    /** Our direct parent view. Used to request redraws and to look up handle positions. */
    @NonNull
    private final AnnotationSelectionLayout parent;

    /** The guide line drawing paint */
    @NonNull
    private final Paint guidePaint;

    /** The handle which the user touched last. */
    @Nullable
    private AnnotationSelectionLayout.ScaleHandle touchedScaleHandle;

    /**
     * Specifies the allowance to snap to guide lines. Larger values make it more likely for the user to snap to the
     * line, but might make it more difficult to scale in the opposite direction of the guide lines.
     */
    @FloatRange(from = 0)
    private final float guideSnapAllowance;

    /**
     * Specifies how much to extend the guide lines.
     */
    @FloatRange(from = 0)
    private final float guideIncrease;

    /** The currently active guide path. */
    @Nullable
    private Path guidePath;

    /**
     * The resize guide state.
     */
    @NonNull
    ResizeGuide getActiveResizeGuide() {
        // This returns NONE once hideGuides has cleared the touched handle.
        return getGuide(touchedScaleHandle);
    }

    public ResizeGuides(@NonNull AnnotationSelectionLayout parent, @NonNull PdfConfiguration configuration) {
        this.parent = parent;
        // This is an on-screen distance, and callers divide it by the zoom scale before comparing.
        this.guideSnapAllowance = configuration.getResizeGuideSnapAllowance();

        final AnnotationThemeConfiguration annotationThemeConfig = ConfigurationUtils.getAnnotationThemeConfiguration();
        // This is added directly to handle-center coordinates, so it is in view units.
        this.guideIncrease = annotationThemeConfig.guideLineIncrease;

        // Initialize the guide paint.
        guidePaint = new Paint();
        guidePaint.setColor(annotationThemeConfig.guideLineColor);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(annotationThemeConfig.guideLineWidth);

        // DashPathEffect takes a float array of alternating on and off lengths, and it needs an
        // even count of at least two.
        float[] floatIntervals = new float[configuration.getGuideLineIntervals().size()];
        for (int i = 0; i < floatIntervals.length; i++) {
            floatIntervals[i] = configuration.getGuideLineIntervals().get(i);
        }
        final DashPathEffect dashPathEffect = new DashPathEffect(floatIntervals, 0);
        guidePaint.setPathEffect(dashPathEffect);
    }

    /**
     * Hides any active resize guides.
     */
    public void hideGuides() {
        touchedScaleHandle = null;
        guidePath = null;
        // Redraw so that a guide already drawn is removed.
        parent.invalidate();
    }

    /**
     * Calculates the guide path using the resize guide points calculated after the last layout pass.
     */
    private void calculateGuidePath() {
        if (touchedScaleHandle == null) {
            return;
        }

        // This is null when the handle has no guide or a needed handle center is unavailable.
        final Pair<Point, Point> guidePoints = getGuidePoints(touchedScaleHandle);

        // No guides when both points aren't available.
        if (guidePoints == null || guidePoints.first == null || guidePoints.second == null) {
            hideGuides();
            parent.invalidate();
            return;
        }

        int startX = guidePoints.first.x;
        int startY = guidePoints.first.y;
        final int endX;
        int endY;

        // Guide points come from handle centers in view coordinates, where the start point is the
        // upper or left one.
        switch (getGuide(touchedScaleHandle)) {
            case VERTICAL:
                endX = guidePoints.second.x;

                // A vertical guide keeps each end's x and is lengthened only along y, by
                // guideIncrease past both handles.
                startY = (int) (startY - guideIncrease);
                endY = (int) (guidePoints.second.y + guideIncrease);
                break;
            case HORIZONTAL:
                endY = guidePoints.second.y;

                // A horizontal guide keeps each end's y and is lengthened only along x.
                startX = (int) (startX - guideIncrease);
                endX = (int) (guidePoints.second.x + guideIncrease);
                break;
            case DIAGONAL_TOP_LEFT:
            case DIAGONAL_TOP_RIGHT:
                // Calculate the extended points on the line view, starting from the two original points we got.
                final int x1 = startX;
                final int x2 = guidePoints.second.x;
                final int y1 = startY;
                final int y2 = guidePoints.second.y;
                final float deltaY = y2 - y1;
                final float deltaX = x2 - x1;
                final float lineSlope = deltaY / deltaX;
                // Both ends are pushed outward along x by guideIncrease, then y is recomputed from
                // the slope so the extended ends stay on the same line. Example: (0, 0) to (100,
                // 50) with guideIncrease 10 gives slope 0.5 and the line (-10, -5) to (110, 55).
                final int lineDirectionX = x1 < x2 ? 1 : -1;
                startX = (int) (x1 - guideIncrease * lineDirectionX);
                endX = (int) (x2 + guideIncrease * lineDirectionX);
                startY = (int) (y1 + (startX - x1) * lineSlope);
                endY = (int) (y1 + (endX - x1) * lineSlope);
                break;
            default:
                // Connect the guide points without extending them.
                endX = guidePoints.second.x;
                endY = guidePoints.second.y;
                break;
        }

        guidePath = new Path();
        guidePath.moveTo(startX, startY);
        guidePath.lineTo(endX, endY);

        parent.invalidate();
    }

    /**
     * Handle centers move with every resize, so the path is rebuilt after each layout pass rather
     * than when snapping.
     */
    public void onLayout() {
        calculateGuidePath();
    }

    /**
     * If anything is to be drawn (the guide path is not null) this method draws the guides.
     *
     * @param canvas The canvas to be drawn on.
     */
    public void onDraw(@NonNull Canvas canvas) {
        // Nothing is drawn until a layout pass has built a path for a touched handle.
        if (guidePath == null) {
            return;
        }
        canvas.drawPath(guidePath, guidePaint);
    }

    /**
     * Applies relevant guide snaps to the rectangle being resized by {@code touchedHandle}. The adjusted rectangle is written
     * into {@code rectangleToModify}.
     */
    public boolean snapToGuides(
            @NonNull RectF rectangleToModify,
            @NonNull AnnotationSelectionLayout.ScaleHandle touchedHandle,
            @NonNull RectF startingRect,
            @NonNull RectF untransformedStartingRect,
            @NonNull RectF pageRect,
            boolean isAspectRatioLocked,
            float startWidth, float startHeight) {

        final RectWithOffset rectWithOffset = new RectWithOffset(startingRect, rectangleToModify);

        boolean modified = false;

        // This is stored even when nothing snaps, so the next layout draws the guide for this
        // handle. Only hideGuides clears it.
        this.touchedScaleHandle = touchedHandle;

        // We only try to snap if resizing has changed at least one active side.
        if (rectWithOffset.width() != startWidth || rectWithOffset.height() != startHeight) {
            // Snap edges the aspect ratio of the starting rectangle, not by looking at its current size.
            modified |= snapToAspectRatio(touchedHandle, untransformedStartingRect, rectWithOffset, pageRect, isAspectRatioLocked);

            // Square snapping runs only if no aspect snap happened and the ratio is free. Aspect
            // snapping handles corners only and square snapping handles edges only, so each handle
            // gets at most one of them.
            if (!modified && !isAspectRatioLocked) {
                modified |= snapToSquare(touchedHandle, rectWithOffset, pageRect);
            }
        }

        return modified;
    }

    /**
     * This function checks if the currently touched corner handle is near an aspect ratio line, and snaps to it by
     * modifying the given rectangle ({@code rectWithOffset}) in such a way that the given corner {@code corner}
     * lies exactly on the aspect ratio line.
     * The aspect ratio lines depend on the given {@code startingRect}.
     */
    private boolean snapToAspectRatio(@NonNull AnnotationSelectionLayout.ScaleHandle corner, @NonNull RectF startingRect,
                                      @NonNull RectWithOffset rectWithOffset, @NonNull RectF pageRect, boolean isAspectRatioLocked) {
        final ResizeGuide resizeGuide = getGuide(corner);
        // Only corner handles can be snapped.
        if (resizeGuide != ResizeGuide.DIAGONAL_TOP_LEFT
                && resizeGuide != ResizeGuide.DIAGONAL_TOP_RIGHT) {
            return false;
        }

        final RectF offsetRect = rectWithOffset.getOffsetRect();
        // abs() because with an upward y axis height() is negative.
        final float width = Math.abs(startingRect.width());
        final float height = Math.abs(startingRect.height());
        // The ratio is always at least 1, whatever the orientation. Example: 300 by 100 or 100 by
        // 300 both give 3, which reaches the threshold. A zero side gives infinity and so also
        // counts as large.
        final float aspectRatio = width > height ? width / height : height / width;

        // Large aspect ratios are only snapped to when the aspect ratio is locked.
        if (!isAspectRatioLocked && aspectRatio >= LARGE_ASPECT_RATIO_THRESHOLD) {
            return false;
        }

        final float x1;
        final float y1;
        final float x2;
        final float y2;
        final float offsetX;
        final float offsetY;
        switch (corner) {
            case TOP_LEFT:
                x1 = startingRect.left;
                y1 = startingRect.top;
                offsetX = rectWithOffset.left();
                offsetY = rectWithOffset.top();
                x2 = startingRect.right;
                y2 = startingRect.bottom;
                break;
            case TOP_RIGHT:
                x1 = startingRect.right;
                y1 = startingRect.top;
                offsetX = rectWithOffset.right();
                offsetY = rectWithOffset.top();
                x2 = startingRect.left;
                y2 = startingRect.bottom;
                break;
            case BOTTOM_RIGHT:
                x1 = startingRect.right;
                y1 = startingRect.bottom;
                offsetX = rectWithOffset.right();
                offsetY = rectWithOffset.bottom();
                x2 = startingRect.left;
                y2 = startingRect.top;
                break;
            case BOTTOM_LEFT:
                x1 = startingRect.left;
                y1 = startingRect.bottom;
                offsetX = rectWithOffset.left();
                offsetY = rectWithOffset.bottom();
                x2 = startingRect.right;
                y2 = startingRect.top;
                break;
            default:
                return false;
        }

        // This is the line through the touched corner and the opposite corner of the starting
        // rectangle, written as y = slope * x + b.
        final float slope = (y2 - y1) / (x2 - x1);
        final float b = y2 - slope * x2;
        // This is the distance from the corner's current position to that diagonal.
        final float distanceFromGuide = MathUtils.getDistanceBetweenPointAndLine(x1, y1, offsetX, offsetY, x2, y2);

        // A locked aspect ratio always snaps. The allowance is divided by the zoom so it stays the
        // same on screen. Example: allowance 20 at zoom 2 gives 10 units.
        final float allowedSnapDistance =
                (isAspectRatioLocked ? Float.MAX_VALUE : guideSnapAllowance) / parent.getZoomScale();
        if (distanceFromGuide < allowedSnapDistance) {
            // The corner diff is proportional to (corner.x * slope + b - corner.y)
            final float cornerDiff = slope * offsetX + b - offsetY;

            switch (corner) {
                case TOP_LEFT:
                case TOP_RIGHT:
                    offsetRect.top += cornerDiff;
                    break;
                case BOTTOM_LEFT:
                case BOTTOM_RIGHT:
                    offsetRect.bottom += cornerDiff;
                    break;
                default:
                    return false;
            }

            // The clamp result is not used here, so a corner snap reports true even when it was
            // pulled back inside the page.
            clampToPage(corner, rectWithOffset, pageRect);

            return true;
        }

        return false;
    }

    /**
     * This function checks if the currently resized edge handle (top-center, bottom-center, center-left or center-right)
     * is close to the handle on the other side of the rectangle, and snaps to it by modifying it so that it's a square.
     */
    private boolean snapToSquare(@NonNull AnnotationSelectionLayout.ScaleHandle handle,
                                 @NonNull RectWithOffset rectWithOffset, @NonNull RectF pageRect) {
        // Only center handles in the x or y can be snapped.
        final ResizeGuide resizeGuide = getGuide(handle);
        if (resizeGuide != ResizeGuide.HORIZONTAL
                && resizeGuide != ResizeGuide.VERTICAL) {
            return false;
        }

        final RectF offsetRect = rectWithOffset.getOffsetRect();
        final float adjustment = Math.abs(rectWithOffset.width() - rectWithOffset.height());
        if (adjustment < guideSnapAllowance / parent.getZoomScale()) {
            // When width is below height, width grows on the touched side up to the height.
            // Example: 95 by 100 with allowance 10 at zoom 1 moves the edge by 5. Left and right
            // handles can only snap in this branch, and reach default in the other one.
            if (rectWithOffset.width() < rectWithOffset.height()) {
                switch (handle) {
                    case TOP_LEFT:
                    case BOTTOM_LEFT:
                    case CENTER_LEFT:
                        offsetRect.left -= adjustment;
                        break;
                    case TOP_RIGHT:
                    case BOTTOM_RIGHT:
                    case CENTER_RIGHT:
                        offsetRect.right += adjustment;
                        break;
                    default:
                        return false;
                }
            } else {
                // When width is at least height, the touched top or bottom edge moves inward so
                // the height shrinks to the width. Top and bottom handles can only snap here.
                switch (handle) {
                    case TOP_LEFT:
                    case TOP_RIGHT:
                    case TOP_CENTER:
                        offsetRect.top += adjustment;
                        break;
                    case BOTTOM_RIGHT:
                    case BOTTOM_LEFT:
                    case BOTTOM_CENTER:
                        offsetRect.bottom -= adjustment;
                        break;
                    default:
                        return false;
                }
            }

            // A square snap that had to be clamped back inside the page counts as not snapped, so
            // snapToGuides returns false for it.
            return !clampToPage(handle, rectWithOffset, pageRect);
        }

        return false;
    }

    /**
     * Modifies the given rectangle ({@code rectWithOffset}) in such a way to clamp it inside of the page.
     * The given corner determines which side of the rectangle is to be fixed, with the other remaining free.
     *
     * @param corner Touched scale handle.
     * @param rectWithOffset Rectangle to be modified to fit within {@code pageRect}.
     * @param pageRect {@link RectF} of the page.
     * @return {@code true} if the rectangle has been modified to be inside of the page's bounds, {@code false} otherwise.
     */
    private boolean clampToPage(@NonNull AnnotationSelectionLayout.ScaleHandle corner,
                                @NonNull RectWithOffset rectWithOffset, @NonNull RectF pageRect) {
        boolean didAdjust = false;

        final RectF rect = rectWithOffset.getRect();
        final RectF offsetRect = rectWithOffset.getOffsetRect();
        final float x1;
        final float y1;
        final float x2;
        final float y2;
        final PointF intersection;

        // Here a larger top or a smaller bottom lies outside pageRect, so these rectangles use a y
        // axis that grows upward. Corner handles check only the page edge on their own vertical
        // side.
        switch (corner) {
            case TOP_LEFT:
                if (rectWithOffset.top() > pageRect.top) {
                    x1 = rectWithOffset.left();
                    y1 = rectWithOffset.top();
                    x2 = rectWithOffset.right();
                    y2 = rectWithOffset.bottom();
                    // The corner slides along the current rectangle's diagonal to the page's top
                    // edge, so clamping keeps the snapped aspect ratio. Offsets are relative to
                    // getRect(), hence the intersection minus the rect side.
                    intersection = MathUtils.getLinesIntersection(x1, y1, x2, y2, pageRect.left, pageRect.top,
                            pageRect.right, pageRect.top);

                    offsetRect.top = intersection.y - rect.top;
                    offsetRect.left = intersection.x - rect.left;
                    didAdjust = true;
                }
                break;
            case BOTTOM_RIGHT:
                if (rectWithOffset.bottom() < pageRect.bottom) {
                    x1 = rectWithOffset.left();
                    y1 = rectWithOffset.top();
                    x2 = rectWithOffset.right();
                    y2 = rectWithOffset.bottom();
                    intersection = MathUtils.getLinesIntersection(x1, y1, x2, y2, pageRect.left, pageRect.bottom,
                            pageRect.right, pageRect.bottom);

                    offsetRect.bottom = intersection.y - rect.bottom;
                    offsetRect.right = intersection.x - rect.right;
                    didAdjust = true;
                }
                break;
            case TOP_RIGHT:
                if (rectWithOffset.top() > pageRect.top) {
                    x1 = rectWithOffset.right();
                    y1 = rectWithOffset.top();
                    x2 = rectWithOffset.left();
                    y2 = rectWithOffset.bottom();
                    intersection = MathUtils.getLinesIntersection(x1, y1, x2, y2, pageRect.left, pageRect.top,
                            pageRect.right, pageRect.top);

                    offsetRect.top = intersection.y - rect.top;
                    offsetRect.right = intersection.x - rect.right;
                    didAdjust = true;
                }
                break;
            case BOTTOM_LEFT:
                if (rectWithOffset.bottom() < pageRect.bottom) {
                    x1 = rectWithOffset.right();
                    y1 = rectWithOffset.top();
                    x2 = rectWithOffset.left();
                    y2 = rectWithOffset.bottom();
                    intersection = MathUtils.getLinesIntersection(x1, y1, x2, y2, pageRect.left, pageRect.bottom,
                            pageRect.right, pageRect.bottom);

                    offsetRect.bottom = intersection.y - rect.bottom;
                    offsetRect.left = intersection.x - rect.left;
                    didAdjust = true;
                }
                break;
            // Edge handles have no ratio to keep, so each side is clamped to its page edge on its
            // own.
            case CENTER_LEFT:
            case CENTER_RIGHT:
            case TOP_CENTER:
            case BOTTOM_CENTER:
                if (rectWithOffset.top() > pageRect.top) {
                    offsetRect.top = pageRect.top - rect.top;
                    didAdjust = true;
                }
                if (rectWithOffset.bottom() < pageRect.bottom) {
                    offsetRect.bottom = pageRect.bottom - rect.bottom;
                    didAdjust = true;
                }
                if (rectWithOffset.left() < pageRect.left) {
                    offsetRect.left = pageRect.left - rect.left;
                    didAdjust = true;
                }
                if (rectWithOffset.right() > pageRect.right) {
                    offsetRect.right = pageRect.right - rect.right;
                    didAdjust = true;
                }
                break;
            default:
                // No need to clamp.
                break;
        }

        return didAdjust;
    }

    /**
     * Returns the resize guides for the touched scale handle.
     * No touched scale handle means no guides are calculated and {@link ResizeGuide#NONE} is returned.
     *
     * @param touchedHandle The handle that the user touched to resize the annotation.
     * @return The resize guide associated with the touched handle.
     */
    @NonNull
    private ResizeGuide getGuide(@Nullable AnnotationSelectionLayout.ScaleHandle touchedHandle) {
        if (touchedHandle == null) {
            return ResizeGuide.NONE;
        } else {
            switch (touchedHandle) {
                case TOP_LEFT:
                case BOTTOM_RIGHT:
                    // Opposite corners share a diagonal, so they map to the same guide.
                    return ResizeGuide.DIAGONAL_TOP_LEFT;
                case TOP_RIGHT:
                case BOTTOM_LEFT:
                    return ResizeGuide.DIAGONAL_TOP_RIGHT;
                case CENTER_LEFT:
                case CENTER_RIGHT:
                    return ResizeGuide.VERTICAL;
                case TOP_CENTER:
                case BOTTOM_CENTER:
                    return ResizeGuide.HORIZONTAL;
                default:
                    return ResizeGuide.NONE;
            }
        }
    }

    /**
     * Returns the points that must be connected by a line depending on the given resizing handle.
     * The returned points lie on the opposing handles depending on the given point.
     *
     * @param touchedHandle The handle that the user touched to resize the annotation.
     * @return A {@link Pair} of points containing the start and end in the {@code first} and {@code second} members,
     * respectively.
     * Can be {@code null} when a needed handle center is not available.
     */
    @Nullable
    private Pair<Point, Point> getGuidePoints(@Nullable AnnotationSelectionLayout.ScaleHandle touchedHandle) {
        //If touchedHandle is null, it can't be resized, so we won't return any guide points.
        if (touchedHandle == null) {
            return null;
        }

        final Point start;
        final Point end;
        switch (touchedHandle) {
            case TOP_LEFT:
                // A corner guide starts at the opposite corner and ends at the touched one, so it
                // runs along the diagonal being resized.
                start = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.BOTTOM_RIGHT);
                end = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.TOP_LEFT);
                break;
            case TOP_CENTER:
            case BOTTOM_CENTER:
                start = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.CENTER_LEFT);
                end = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.CENTER_RIGHT);
                break;
            case TOP_RIGHT:
                start = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.BOTTOM_LEFT);
                end = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.TOP_RIGHT);
                break;
            case BOTTOM_RIGHT:
                start = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.TOP_LEFT);
                end = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.BOTTOM_RIGHT);
                break;
            case BOTTOM_LEFT:
                start = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.TOP_RIGHT);
                end = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.BOTTOM_LEFT);
                break;
            case CENTER_LEFT:
            case CENTER_RIGHT:
                // Left and right handles get a vertical line through the top and bottom center
                // handles, matching VERTICAL in getGuide.
                start = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.TOP_CENTER);
                end = parent.getScaleHandleCenter(AnnotationSelectionLayout.ScaleHandle.BOTTOM_CENTER);
                break;
            default:
                start = null;
                end = null;
        }
        if (start == null || end == null) {
            return null;
        }

        return new Pair<>(start, end);
    }
}
