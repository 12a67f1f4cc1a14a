/*
 * Shows a rounded-rectangle magnifier over a host view, drawn from a snapshot of the whole window.
 * show() copies the root view's drawing cache into a bitmap, stores the touch point and
 * invalidates the host. The host must then forward its onDraw here; while shown, drawMagnifier
 * clamps that point inside the view, draws a shadow, clips to the rounded rect and paints the
 * snapshot scaled around the touch point. The screenshot, the center and the showMagnifier flag
 * link these steps, and attach/detach calls are passed on to the shadow helper.
 */
package com.pspdfkit.internal.views.magnifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * Magnifier that draws an enlarged screenshot of the view's window inside a rounded rectangle.
 */
public class SupportMagnifier {

    static final int DEFAULT_HEIGHT_DP = 48;
    static final int DEFAULT_WIDTH_DP = 100;
    static final int DEFAULT_ELEVATION_DP = 4;
    static final int DEFAULT_ROUND_CORNER_RADIUS_DP = 38;

    private static final int OFFSET_X_DP = 0;
    /**
     * Negative, so the magnifier is drawn above the finger rather than under it.
     */
    private static final int OFFSET_Y_DP = -42;

    public static final float MAGNIFICATION_FACTOR_DEFAULT = 1.25f;
    /**
     * Safe top inset from a display cutout, in pixels; it raises the lowest allowed Y so the
     * magnifier stays below the cutout.
     */
    private int insetTop = 0;

    @NonNull
    private final RoundRectElevation roundRectElevation;
    @NonNull
    private final View view;

    private final float halfWidth;
    private final float halfHeight;
    private final float cornerRadius;

    private float magnificationFactor = MAGNIFICATION_FACTOR_DEFAULT;

    private float offsetX;
    private float offsetY;

    private float centerX;
    private float centerY;

    private final Path path = new Path();

    private final RectF magnifierLocalRectBounds = new RectF();
    private final Matrix drawMatrix = new Matrix();
    private final int[] locationOnWindow = new int[2];

    private boolean showMagnifier = false;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Bitmap screenshot;

    /**
     * Create a new instance.
     *
     * @param view The view to magnify.
     */
    SupportMagnifier(@NonNull final View view) {
        Preconditions.requireNotNull(view, "View to magnify may not be null.");
        this.view = view;

        // The inset is only updated when a cutout is reported, so without one it keeps its last
        // value, starting at 0.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            final DisplayCutoutCompat cutout = insets.getDisplayCutout();
            if (cutout != null) {
                insetTop = cutout.getSafeInsetTop();
            }
            return insets.consumeSystemWindowInsets();
        });

        final Context context = view.getContext();
        roundRectElevation = new RoundRectElevation(view);
        halfWidth = ViewUtils.dpToPx(context, DEFAULT_WIDTH_DP) / 2.0f;
        halfHeight = ViewUtils.dpToPx(context, DEFAULT_HEIGHT_DP) / 2.0f;
        offsetX = ViewUtils.dpToPx(context, OFFSET_X_DP);
        offsetY = ViewUtils.dpToPx(context, OFFSET_Y_DP);
        cornerRadius = ViewUtils.dpToPx(context, DEFAULT_ROUND_CORNER_RADIUS_DP);
    }

    private void drawMagnifier(final Canvas canvas) {
        // If no screenshot could be taken (e.g. the drawing cache was unavailable), skip drawing.
        if (screenshot == null) {
            return;
        }
        canvas.save();

        // Only the box position is clamped; the scale pivot below still uses the raw center, so
        // near an edge the touched pixel is off-center in the box.
        final float sanitizedX = sanitizePosX(centerX);
        final float sanitizedY = sanitizePosY(centerY);

        // Offset rect so that the finger is in the center.
        magnifierLocalRectBounds.set(sanitizedX - halfWidth, sanitizedY - halfHeight, sanitizedX + halfWidth, sanitizedY + halfHeight);

        // Apply the view's current scroll and the magnifier offset.
        magnifierLocalRectBounds.offset(view.getScrollX() + offsetX, view.getScrollY() + offsetY);

        // Draw box shadow around the magnifier.
        roundRectElevation.onDraw(canvas, magnifierLocalRectBounds.left, magnifierLocalRectBounds.top);

        // Crop magnifier to given rect.
        path.reset();
        path.addRoundRect(magnifierLocalRectBounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path);

        // Translate magnifier in window coordinates instead of the content (view) coordinates.
        view.getLocationInWindow(locationOnWindow);
        // The snapshot is in window coordinates, so subtracting the view's window location maps it
        // onto this view's canvas, and the same offset as the rect shifts the image into the
        // raised box.
        canvas.translate(view.getScrollX() - locationOnWindow[0] + offsetX, view.getScrollY() - locationOnWindow[1] + offsetY);

        // Scale around the touch position in window coordinates.
        drawMatrix.reset();
        // Pivoting at the touch point in window coordinates keeps that pixel fixed while
        // everything around it grows; at factor 1.25 a pixel 40 px to its right moves to 50 px.
        drawMatrix.postScale(magnificationFactor, magnificationFactor, centerX + locationOnWindow[0], centerY + locationOnWindow[1]);

        // Draw the screenshot.
        canvas.drawBitmap(screenshot, drawMatrix, bitmapPaint);

        // Undoes the clip and translation so the host's later drawing is unaffected.
        canvas.restore();
    }

    private Bitmap getScreenshot(final View view) {
        // showMagnifier is false while the cache is read, so any draw this triggers skips the
        // magnifier; the earlier value is then put back.
        final boolean originalMagnifierState = showMagnifier;

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        view.buildDrawingCache(true);

        // Hide the magnifier while the drawing cache is read.
        showMagnifier = false;
        Bitmap bitmap = view.getDrawingCache(false);
        showMagnifier = originalMagnifierState;

        if (bitmap != null) {
            // Copied because disabling the drawing cache below discards the cached bitmap; a null
            // cache stays null and drawing is skipped.
            bitmap = Bitmap.createBitmap(bitmap);
        }
        view.setDrawingCacheEnabled(false);

        return bitmap;
    }

    private void invalidateSelf() {
        // Cause the magnifier to be redrawn.
        view.invalidate();
    }

    /**
     * Sanitize X position of content to avoid rendering the magnifier outside its intended area.
     */
    private float sanitizePosX(@FloatRange(from = 0.0) final float x) {
        // Gives a rect left edge of exactly 0 after offsetX is added; maxX likewise puts the right
        // edge at the view width.
        final float minX = halfWidth - offsetX;
        final float maxX = view.getWidth() - halfWidth - offsetX;

        return MathUtils.clamp(x, minX, maxX);
    }

    /**
     * Sanitize Y position of content to avoid rendering the magnifier outside its intended area.
     */
    private float sanitizePosY(@FloatRange(from = 0.0) final float y) {
        // With halfHeight 48 px and offsetY -84 px, minY is 48 + 84 + insetTop, so the rect top
        // lands at insetTop before scrolling is added.
        final float minY = halfHeight - offsetY + insetTop;
        final float maxY = view.getHeight() - halfHeight - offsetY;

        return MathUtils.clamp(y, minY, maxY);
    }

    /**
     * Keeps the old screenshot; only the flag and a redraw change.
     */
    public void dismiss() {
        showMagnifier = false;
        invalidateSelf();
    }

    public float getDefaultHorizontalOffset() {
        return offsetX;
    }

    public float getDefaultVerticalOffset() {
        return offsetY;
    }

    /**
     * Comes from the last drawn rect, so it is (0, 0) before the first draw.
     */
    public Point getPosition() {
        return new Point((int) magnifierLocalRectBounds.left, (int) magnifierLocalRectBounds.top);
    }

    public int getWidth() {
        return (int) magnifierLocalRectBounds.width();
    }

    /**
     * The host view must call this and onDetachedFromWindow so the shadow helper follows the
     * view's window lifecycle.
     */
    public void onAttachedToWindow() {
        roundRectElevation.onAttachedToWindow();
    }

    public void onDetachedFromWindow() {
        roundRectElevation.onDetachedFromWindow();
    }

    public void onDraw(final Canvas canvas) {
        if (showMagnifier) {
            drawMagnifier(canvas);
        }
    }

    /**
     * Unlike setZoom, the offset setters do not invalidate; a new offset shows on the next draw.
     */
    public void setDefaultHorizontalOffset(final float offset) {
        offsetX = offset;
    }

    public void setDefaultVerticalOffset(final float offset) {
        offsetY = offset;
    }

    public void setElevation(final float elevation) {
        roundRectElevation.setElevation(elevation);
    }

    public void setZoom(final float zoom) {
        magnificationFactor = zoom;
        invalidateSelf();
    }

    public void show(@FloatRange(from = 0.0) final float x, @FloatRange(from = 0.0) final float y) {
        // A fresh snapshot is taken on every call, so each move of the finger reflects the current
        // window content.
        screenshot = getScreenshot(view.getRootView());
        showMagnifier = true;
        // Fractions are dropped, so 10.7 becomes 10.
        centerX = (int) x;
        centerY = (int) y;

        invalidateSelf();
    }
}
