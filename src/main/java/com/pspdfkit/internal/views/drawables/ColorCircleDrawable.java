/*
 * Draws up to three concentric circles centred in its bounds: a white or gray background disc, a
 * fill disc and an optional stroked border ring. The static factories differ only in the defaults
 * they pass to the private constructor, which converts the dp sizes to pixels. refreshPaint
 * rebuilds the fill, border and background paints from the stored fill color, alpha and enabled
 * state, and runs after construction, bounds changes, state changes and alpha changes. When the
 * fill color is not fully opaque, the fill is painted with a checkerboard shader whose square size
 * depends on the current bounds width.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * A simple Drawable that draws a colored circle with a border around it.
 */
public class ColorCircleDrawable extends Drawable {

    private static final int DEFAULT_CIRCLE_RADIUS_DP = 8;
    private static final int DEFAULT_CIRCLE_BORDER_RADIUS_DP = 10;
    private static final int DEFAULT_BORDER_WIDTH_DP = 1;

    /**
     * Radius of the fill disc in px; it is zero for borderCircle.
     */
    private final float circleRadiusPx;

    private final float circleBorderRadiusPx;

    /**
     * Set only for translucent fills; when it is null, refreshPaint paints the fill with the plain
     * color instead of a shader.
     */
    @Nullable
    private CheckerBoardShaderFactory checkerBoardShaderFactory;

    @NonNull
    private final Paint fillPaint;

    @NonNull
    private final Paint borderPaint;

    @NonNull
    private final Paint backgroundPaint;

    @ColorInt
    private final int fillColor;

    @ColorInt
    private final int borderColor;

    /**
     * Applied to the fill and border paints, but not to the background disc.
     */
    @IntRange(from = 0, to = 255)
    private int alpha = 255;

    /**
     * True while the drawable state contains state_enabled; it selects white or gray for the
     * background disc.
     */
    private boolean isEnabled = true;

    public static ColorCircleDrawable filledCircle(@NonNull final Context context,
                                                   @ColorInt final int borderColor,
                                                   @ColorInt final int fillColor) {
        // An 8 dp fill with a 10 dp ring leaves the 1 dp border stroke centred 2 dp outside the
        // fill edge.
        return new ColorCircleDrawable(context,
                borderColor,
                fillColor,
                DEFAULT_CIRCLE_RADIUS_DP,
                DEFAULT_CIRCLE_BORDER_RADIUS_DP,
                DEFAULT_BORDER_WIDTH_DP);
    }

    public static ColorCircleDrawable filledCircle(@NonNull final Context context,
                                                   @ColorInt final int borderColor,
                                                   @ColorInt final int fillColor,
                                                   final float circleRadiusDp,
                                                   final float circleBorderRadiusDp,
                                                   final float borderWidthDp) {
        return new ColorCircleDrawable(context,
                borderColor,
                fillColor,
                circleRadiusDp,
                circleBorderRadiusDp,
                borderWidthDp);
    }

    @NonNull
    public static ColorCircleDrawable borderCircle(@NonNull final Context context,
                                                   @ColorInt final int borderColor,
                                                   final float circleBorderRadiusDp,
                                                   final float borderWidthDp) {
        // The transparent fill still makes the constructor create the checkerboard factory, but
        // the zero fill radius gives the fill disc no size, so in practice only the border ring
        // shows.
        return new ColorCircleDrawable(context,
                borderColor,
                Color.TRANSPARENT,
                0,
                circleBorderRadiusDp,
                borderWidthDp);
    }

    private ColorCircleDrawable(@NonNull final Context context,
                                @ColorInt final int borderColor,
                                @ColorInt final int fillColor,
                                final float circleRadiusDp,
                                final float circleBorderRadiusDp,
                                final float borderWidthDp) {
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        fillPaint = new Paint();
        borderPaint = new Paint();
        backgroundPaint = new Paint();

        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(ViewUtils.dpToPx(context, borderWidthDp));
        borderPaint.setAntiAlias(true);

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);

        this.circleRadiusPx = ViewUtils.dpToPx(context, circleRadiusDp);
        this.circleBorderRadiusPx = ViewUtils.dpToPx(context, circleBorderRadiusDp);

        // No need to keep instance of the factory if it will never be used.
        if (Color.alpha(fillColor) != 255) {
            checkerBoardShaderFactory = new CheckerBoardShaderFactory(context);
        }

        // Bounds are still empty here, so a translucent fill gets a shader sized for width 0,
        // which uses the small squares until onBoundsChange runs.
        refreshPaint();
    }

    private void refreshPaint() {
        // Paint.reset also clears the color filter, so the filter is saved first and restored to
        // keep one set through setColorFilter.
        final ColorFilter colorFilter = fillPaint.getColorFilter();
        fillPaint.reset();
        fillPaint.setColorFilter(colorFilter);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        if (checkerBoardShaderFactory == null) {
            fillPaint.setColor(fillColor);
        } else {
            // Below the 36 dp width threshold the squares are 3 dp, otherwise 8 dp, which is why
            // the shader is rebuilt on every bounds change.
            fillPaint.setShader(checkerBoardShaderFactory.getCheckerBoardShaderForWidth(
                    getBounds().width(), fillColor));
        }

        // Paint.setAlpha overwrites the alpha byte of the color set above, so an opaque fill at
        // alpha 128 draws at half opacity.
        fillPaint.setAlpha(alpha);

        borderPaint.setAlpha(alpha);

        backgroundPaint.setColor(isEnabled ? Color.WHITE : Color.GRAY);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height();
        // The center is computed from the bounds' left and top plus half the size.
        float centerX = getBounds().left + width / 2.0f;
        float centerY = getBounds().top + height / 2.0f;

        // The background disc is 1 px smaller than the fill, so it lies under the fill disc and
        // shows only through a translucent fill.
        canvas.drawCircle(centerX, centerY, circleRadiusPx - 1, backgroundPaint);
        canvas.drawCircle(centerX, centerY, circleRadiusPx, fillPaint);
        if (circleBorderRadiusPx > 0) {
            canvas.drawCircle(centerX, centerY, circleBorderRadiusPx, borderPaint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        refreshPaint();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Only an array that contains state_enabled counts as enabled; an empty array counts as
        // disabled.
        boolean isEnabled = false;
        for (int subState : state) {
            if (subState == android.R.attr.state_enabled) {
                isEnabled = true;
                break;
            }
        }
        final boolean enabledChanged = isEnabled != this.isEnabled;
        this.isEnabled = isEnabled;
        refreshPaint();
        // Returns true only when the enabled status changed; other state changes still refresh the
        // paints but report no change.
        return enabledChanged;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        this.alpha = alpha;
        refreshPaint();
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the fill paint receives the filter; the border and background paints are not
        // filtered.
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @ColorInt
    public int getBorderColor() {
        return borderColor;
    }

    @ColorInt
    public int getFillColor() {
        return fillColor;
    }
}
