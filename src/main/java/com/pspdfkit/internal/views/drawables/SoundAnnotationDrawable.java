/*
 * Draws a circle centered in its bounds: a radial shadow fading from black to clear, a filled disc
 * inset by the shadow padding, an optional icon inside it and an optional stroked ring.
 * onBoundsChange computes the center, the radius and the shadow shader and sizes the icon;
 * setIconDrawable sizes a new icon from those cached values. Any nonzero setRingColor value turns
 * the ring on, and alpha and color filters are ignored.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * Circular drawable with a shadow, an optional centered icon and an optional ring.
 */
public class SoundAnnotationDrawable extends Drawable {

    private static final int ICON_PADDING_DP = 12;
    private static final int SHADOW_PADDING_DP = 4;
    private static final int RING_PADDING_DP = 4;
    private static final int RING_WIDTH_DP = 3;
    /**
     * With no positions given, the stops are spaced evenly: black at the center, half-transparent
     * black at mid-radius and clear at the edge; only the band outside the disc stays visible.
     */
    private static final int[] SHADOW_GRADIENT_COLORS = new int[]{
            0xFF000000,
            0x80000000,
            0x00000000
    };

    @Nullable
    private Drawable iconDrawable;

    @NonNull
    private final Paint backgroundPaint = new Paint();

    @NonNull
    private final Paint shadowPaint = new Paint();

    @NonNull
    private final Paint ringPaint = new Paint();

    /**
     * Width of the outer shadow band in pixels; the icon and ring paddings below include it.
     */
    @IntRange(from = 0)
    @Px
    private final int shadowPadding;

    @IntRange(from = 0)
    @Px
    private final int iconPadding;

    @IntRange(from = 0)
    @Px
    private final int ringPadding;

    private float radius;
    private int centerX;
    private int centerY;

    public SoundAnnotationDrawable(@NonNull Context context, @ColorInt int fillColor) {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(fillColor);

        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);
        shadowPadding = ViewUtils.dpToPx(context, SHADOW_PADDING_DP);
        // Example at density 2: shadow padding 8 px, icon padding 8 + 24 = 32 px, ring padding 8 +
        // 8 = 16 px, all measured from the outer edge.
        iconPadding = shadowPadding + ViewUtils.dpToPx(context, ICON_PADDING_DP);
        ringPadding = shadowPadding + ViewUtils.dpToPx(context, RING_PADDING_DP);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setStrokeWidth(ViewUtils.dpToPx(context, RING_WIDTH_DP));
        // Color 0 means no ring; draw skips the ring while it stays 0.
        ringPaint.setColor(0);
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        // The shadow covers the full radius and is drawn first; the disc then covers all of it
        // except the outer shadowPadding band.
        canvas.drawCircle(centerX, centerY, radius, shadowPaint);
        canvas.drawCircle(centerX, centerY, radius - shadowPadding, backgroundPaint);

        if (iconDrawable != null) {
            iconDrawable.draw(canvas);
        }

        // Only the exact value 0 hides the ring, so setRingColor(0) turns it off again.
        if (ringPaint.getColor() != 0) {
            canvas.drawCircle(centerX, centerY, radius - ringPadding, ringPaint);
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) final int alpha) {
        // Ignored.
    }

    @Override
    public void setColorFilter(@Nullable final ColorFilter colorFilter) {
        // Ignored.
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(@NonNull final Rect bounds) {
        super.onBoundsChange(bounds);

        centerX = bounds.centerX();
        centerY = bounds.centerY();

        // The shorter side sets the radius; example: 200 x 120 bounds give radius 60, and with a
        // 32 px icon padding the icon is a 56 px square at the center.
        radius = Math.min(bounds.width() / 2.0f, bounds.height() / 2.0f);
        shadowPaint.setShader(new RadialGradient(centerX, centerY, radius,
                SHADOW_GRADIENT_COLORS, null, Shader.TileMode.CLAMP));

        if (iconDrawable != null) {
            final int halfIconSize = (int) (radius - iconPadding);
            iconDrawable.setBounds(centerX - halfIconSize, centerY - halfIconSize,
                    centerX + halfIconSize, centerY + halfIconSize);
        }
    }

    public void setIconDrawable(@NonNull Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        // Uses the cached center and radius, which stay 0 until bounds are set; onBoundsChange
        // resizes the icon again when they arrive.
        final int halfIconSize = (int) (radius - iconPadding);
        iconDrawable.setBounds(centerX - halfIconSize, centerY - halfIconSize,
                centerX + halfIconSize, centerY + halfIconSize);
        invalidateSelf();
    }

    public void setRingColor(@ColorInt int color) {
        ringPaint.setColor(color);
        invalidateSelf();
    }
}
