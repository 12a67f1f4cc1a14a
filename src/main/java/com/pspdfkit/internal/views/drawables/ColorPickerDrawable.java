/*
 * Draws a color swatch as a rounded rectangle in three layers: an opaque white base, the fill, and
 * a one-dp border ring tinted darker than the fill color. The constructor sets up the paints and,
 * when the fill alpha is not 255, creates a checkerboard shader factory. onBoundsChange stores the
 * bounds, rebuilds the fill paint for the new width and rebuilds the ring path. draw only reads
 * that cached state, so it paints an empty rect until bounds have been set.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.ColorUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * A drawable wrapping a simple round rect. If the color is not fully opaque, a checkerboard-like shader is applied.
 */
public class ColorPickerDrawable extends Drawable {

    /**
     * Corner radius used by the two-argument constructor; the full constructor converts it to
     * pixels once.
     */
    private static final int BORDER_RADIUS_DP = 2;

    private final float borderRadiusPx;
    /**
     * Ring thickness in pixels (one dp); it is also subtracted from the corner radius of the inner
     * edge so the ring stays even around the corners.
     */
    private final float borderWidth;

    @ColorInt
    private final int fillColor;

    @Nullable
    private CheckerBoardShaderFactory checkerBoardShaderFactory;

    @NonNull
    private final Paint backgroundPaint = new Paint();

    @NonNull
    private final Paint fillPaint = new Paint();

    /**
     * Alpha set through {@link #setAlpha(int)}, or -1 if none was set.
     */
    private int fillAlpha = -1;

    @NonNull
    private final Paint borderPaint = new Paint();

    /**
     * Float copy of the current bounds, shared by draw and by the ring path built in
     * onBoundsChange.
     */
    @NonNull
    private final RectF bounds = new RectF();

    /**
     * Holds an outer and an inset round rect with even-odd filling, so only the band between them
     * is painted.
     */
    @NonNull
    private final Path borderPath = new Path();

    public ColorPickerDrawable(@NonNull final Context context, @ColorInt final int fillColor) {
        this(context, fillColor, BORDER_RADIUS_DP);
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        final RectF b = bounds;
        final float r = borderRadiusPx;

        // The white base sits under the fill, so a translucent fill is seen against white rather
        // than against whatever lies below the drawable.
        canvas.drawRoundRect(b, r, r, backgroundPaint);
        canvas.drawRoundRect(b, r, r, fillPaint);
        canvas.drawPath(borderPath, borderPaint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) final int alpha) {
        fillAlpha = alpha;
        // Also kept in fillAlpha because refreshFillPaint resets the paint on every bounds change
        // and must apply it again.
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable final ColorFilter colorFilter) {
        // Only the fill takes the filter; the background and border keep their own paints.
        fillPaint.setColorFilter(colorFilter);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public ColorPickerDrawable(@NonNull final Context context,
                               @ColorInt final int fillColor,
                               final int borderRadiusDp) {
        this.fillColor = fillColor;

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);

        // Only non-opaque colors get a checkerboard factory; an opaque color is painted flat by
        // refreshFillPaint.
        if (Color.alpha(fillColor) != 255) {
            checkerBoardShaderFactory = new CheckerBoardShaderFactory(context);
        }

        // Width 0 because no bounds exist yet; onBoundsChange calls this again with the real
        // width.
        refreshFillPaint(0);

        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        // Translucent white multiplied by a darkened copy of the fill color gives a ring a shade
        // darker than the swatch.
        borderPaint.setColor(0xAAFFFFFF);
        borderPaint.setColorFilter(new PorterDuffColorFilter(
                ColorUtils.darkenColor(fillColor, 0.9f),
                PorterDuff.Mode.MULTIPLY
        ));
        borderRadiusPx = ViewUtils.dpToPx(context, borderRadiusDp);
        borderWidth = ViewUtils.dpToPx(context, 1);
    }

    /**
     * reset clears any earlier shader, color filter and alpha, so each call rebuilds the paint
     * from fillColor, the factory and fillAlpha alone.
     */
    private void refreshFillPaint(final int width) {
        fillPaint.reset();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        if (checkerBoardShaderFactory == null) {
            if (Color.alpha(fillColor) == 255) {
                fillPaint.setColor(fillColor);
                fillPaint.setColorFilter(null);
            } else {
                fillPaint.setColor(0xAAFFFFFF);
                fillPaint.setColorFilter(new PorterDuffColorFilter(fillColor, PorterDuff.Mode.MULTIPLY));
            }
        } else {
            // Asks the factory for a shader matching the current width and fill color; this
            // replaces a plain color for non-opaque fills.
            fillPaint.setShader(checkerBoardShaderFactory.getCheckerBoardShaderForWidth(width, fillColor));
        }

        // -1 means setAlpha was never called, so the paint keeps the alpha that came with its
        // color or shader.
        if (fillAlpha >= 0) {
            fillPaint.setAlpha(fillAlpha);
        }
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        refreshFillPaint(bounds.width());

        borderPath.reset();
        borderPath.addRoundRect(this.bounds, borderRadiusPx, borderRadiusPx, Path.Direction.CW);
        // With even-odd filling, the inner rect added below cuts a hole, leaving only the ring.
        borderPath.setFillType(Path.FillType.EVEN_ODD);

        // Example: bounds 40 x 20 px, border 2 px and radius 4 px give an inner rect of 36 x 16 px
        // with radius 2 px.
        final RectF insetBounds = new RectF(this.bounds);
        insetBounds.inset(borderWidth, borderWidth);

        // When the drawable is no wider or taller than two border widths, the inner rect is
        // skipped and the whole round rect is painted in the border color.
        if (insetBounds.width() > 0 && insetBounds.height() > 0) {
            borderPath.addRoundRect(
                    insetBounds,
                    Math.max(borderRadiusPx - borderWidth, 0.0f),
                    Math.max(borderRadiusPx - borderWidth, 0.0f),
                    Path.Direction.CW
            );
        }
    }
}
