package com.pspdfkit.internal.views.utils;

import android.graphics.RectF;

import androidx.annotation.o0_2;
import androidx.core.view.x1_2;

import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;

/**
 * Runs an animated zoom frame by frame. Each frame passes onScale the change relative to the
 * previous frame, and the last frame passes the remainder so the total lands on the target.
 */
public class Zoomer {
    private long zoomStartTime;
    private float currentScale;
    private float startScale;
    private float targetScale;
    private float focusX;
    private float focusY;
    private long zoomDuration;
    private long zoomCurrentTime;
    private Runnable zoomRunnable;
    private final DocumentView dv;
    private final LayoutManager lm;
    /**
     * isFinished is already true before any zoom has started.
     */
    private boolean isRunning = false;

    public Zoomer(final DocumentView documentView, final LayoutManager layoutManager) {
        this.dv = documentView;
        this.lm = layoutManager;
    }

    /** Interrupts any currently running zoom. */
    public void interrupt() {
        // Only clears the flag. A queued frame that runs while the flag is still false returns
        // without scaling.
        isRunning = false;
    }

    /**
     * Indicates if the zoom has finished.
     *
     * @return true if the zoom has finished, otherwise false.
     */
    public boolean isFinished() {
        return !isRunning;
    }

    /**
     * Calculates the new pivot needed with the current scale parameters of the content and the
     * target destination for an animated zooming of the content.
     *
     * @param visibleRectStart the current starting position of the screen area showing the zoomed
     *     content.
     * @param visibleRectEnd the current ending position of the screen area showing the zoomed
     *     content.
     * @param targetRectStart the new starting position of the screen area showing the zoomed
     *     content.
     * @param targetRectEnd the new ending position of the screen area showing the zoomed content.
     * @return the pivot needed for the visibleRect to be fully shown at the targetRect destination.
     */
    public static int calculateZoomOutPivot(
            final int visibleRectStart,
            final int visibleRectEnd,
            final int targetRectStart,
            final int targetRectEnd) {
        // Solves for the fixed point of a scaling that maps start to targetStart and end to
        // targetEnd. For example, [100, 200] onto [0, 200] gives (200*0 - 100*200) / (200 + 0 -
        // 100 - 200) = 200, at factor 2. Equal lengths make the denominator 0, a pure shift with
        // no fixed point, so the midpoint is used. The arithmetic is int: division truncates and
        // the products are not widened.
        if ((visibleRectEnd + targetRectStart - visibleRectStart - targetRectEnd) != 0) {
            return (visibleRectEnd * targetRectStart - visibleRectStart * targetRectEnd)
                    / (visibleRectEnd + targetRectStart - visibleRectStart - targetRectEnd);
        } else {
            return (visibleRectStart + visibleRectEnd) / 2;
        }
    }

    /** Called every time a frame of the animation needs to be drawn. */
    private void postZoom() {
        if (!isRunning) {
            return;
        }

        float timeRatio;
        // A zero or negative duration jumps straight to the final step.
        if (zoomDuration > 0) {
            final long currentTime = zoomCurrentTime - zoomStartTime;
            timeRatio = currentTime / (float) zoomDuration;
        } else {
            timeRatio = 1;
        }
        if (timeRatio < 1f) {
            // Linear, with no easing. For example, zooming from 1 to 3 over 200 ms gives scale 2
            // at 100 ms; if the last frame reached 1.5, onScale receives 2 / 1.5 ≈ 1.33.
            final float multiplier = (timeRatio);
            final float interpolatedScale =
                    startScale + multiplier * (targetScale - startScale);
            lm.onScale(interpolatedScale / currentScale, focusX, focusY);
            currentScale = interpolatedScale;
            // The time is sampled after scaling, so each frame uses the previous frame's
            // timestamp. The first frame therefore runs with ratio 0 and factor 1.
            zoomCurrentTime = android.view.animation.AnimationUtils.currentAnimationTimeMillis();

            x1_2.v1(
                    dv,
                    zoomRunnable,
                    8L);
        } else {
            // Applies whatever factor remains, so earlier frames cannot leave the final scale off
            // target, and only then ends the scale gesture.
            lm.onScale(targetScale / currentScale, focusX, focusY);
            lm.onScaleEnd(targetScale);
            isRunning = false;
        }
    }

    /**
     * Start to scroll to a specific destination by a zoom. After aborting the scroll any still
     * queued zoom message will not be executed.
     *
     * @param focusX the X coordinate of the focus point of the zoom.
     * @param focusY the Y coordinate of the focus point of the zoom.
     * @param scale the current scale of the document view.
     * @param targetScale the scale the document view is zoomed to.
     * @param duration the duration of the zoom process.
     */
    public void performZoom(
            final float focusX,
            final float focusY,
            final float scale,
            final float targetScale,
            final long duration) {
        // Stops any zoom in progress before its fields are overwritten.
        interrupt();
        this.focusX = focusX;
        this.focusY = focusY;
        this.currentScale = scale;
        this.startScale = scale;
        this.targetScale = targetScale;
        this.zoomDuration = duration;

        // onScaleBegin gets the starting scale before any onScale call.
        lm.onScaleBegin(scale, focusX, focusY);
        zoomCurrentTime = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
        zoomStartTime = zoomCurrentTime;
        isRunning = true;

        if (zoomDuration > 0) {
            zoomRunnable =
                    () -> postZoom();
            x1_2.v1(
                    dv,
                    zoomRunnable,
                    8L);
        } else {
            // With no duration the whole zoom completes within this call.
            postZoom();
        }
    }

    /**
     * Start to scroll to a specific destination by a zoom. After aborting the scroll any still
     * queued zoom message will not be executed.
     *
     * @param visibleRect The rectangle which is currently shown on screen.
     * @param targetRect The rectangle that should be zoomed in on.
     * @param scale The current scaling factor of the document view.
     * @param duration the duration of the zoom process.
     */
    public void performZoom(
            @o0_2 final RectF visibleRect, @o0_2 final RectF targetRect, final float scale, final long duration) {
        interrupt();

        // The smaller ratio makes both dimensions fit; it is then made absolute and clamped. For
        // example, visible 1000 × 800, target 200 × 400 and scale 1 give min(5, 2) = 2. A
        // zero-size target divides by zero here.
        float resultScale = Math.min(visibleRect.width() / targetRect.width(), visibleRect.height() / targetRect.height());
        resultScale *= scale;
        targetScale = MathUtils.clamp(resultScale, lm.getMinZoomScale(), lm.getMaxZoomScale());
        // Ratio to the current scale after clamping, which may be below the fit ratio, so the
        // target is padded rather than filled exactly.
        float deltaScale = targetScale / scale;
        float viewPortWidth = visibleRect.width() / deltaScale;
        float deltaWidth = viewPortWidth - targetRect.width();
        float viewPortHeight = visibleRect.height() / deltaScale;
        float deltaHeight = viewPortHeight - targetRect.height();
        // Widens the caller's targetRect in place, about its centre, to the area the screen shows
        // at the clamped scale. For example, width 1000 at deltaScale 2 gives 500, so a 200-wide
        // target grows by 150 on each side.
        targetRect.left = targetRect.left - (deltaWidth / 2F);
        targetRect.right = targetRect.right + (deltaWidth / 2F);
        targetRect.top = targetRect.top - (deltaHeight / 2F);
        targetRect.bottom = targetRect.bottom + (deltaHeight / 2F);
        // The widened target fills the visible slots and the visible rect the target slots. The
        // pivot is therefore the point that stays fixed while the widened area scales onto the
        // screen.
        focusX = calculateZoomOutPivot((int) targetRect.left, (int) targetRect.right, (int) visibleRect.left, (int) visibleRect.right);
        focusY = calculateZoomOutPivot((int) targetRect.top, (int) targetRect.bottom, (int) visibleRect.top, (int) visibleRect.bottom);
        this.currentScale = scale;
        this.startScale = scale;
        this.zoomDuration = duration;
        // When clamping leaves the scale within 0.001 of the current one, only a scroll is issued,
        // using the widened rect's centre, and no frames run.
        if (Math.abs(scale - targetScale) < 0.001F) {
            lm.scrollBy((int) ((targetRect.left + targetRect.right) / 2F), (int) ((targetRect.top + targetRect.bottom) / 2F), (int) duration);
            isRunning = false;
        } else {
            // Same start sequence as the focus-point overload.
            lm.onScaleBegin(scale, focusX, focusY);
            zoomCurrentTime = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
            zoomStartTime = zoomCurrentTime;
            isRunning = true;
            if (zoomDuration > 0) {
                zoomRunnable =
                        () -> postZoom();
                x1_2.v1(
                        dv,
                        zoomRunnable,
                        8L);
            } else {
                postZoom();
            }
        }
    }
}
