/*
 * Renders an icon once, at construction, into an ARGB bitmap, and draw just copies that bitmap to
 * the canvas at its origin. The circle form pads the icon by 8 dp and fills the circle with the
 * background color everywhere the icon is not opaque, leaving the icon as a transparent cutout.
 * The round-rect form takes a size and an optional border path, and either knocks the icon and
 * border out of the background in the same way or paints them on top of it. The source drawable is
 * flattened to a bitmap first, and setAlpha and setColorFilter only affect the final copy.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Size;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

public class InvertedActionBarIconDrawable extends Drawable {

    /**
     * Space between the icon and the circle edge on each side.
     */
    private static final int CIRCLE_PADDING_DP = 8;
    private static final int ROUNDRECT_RADIUS_DP = 12;

    @NonNull private final Bitmap iconBitmap;
    @NonNull private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static InvertedActionBarIconDrawable createCircleDrawable(@NonNull Context context,
                                                                     @NonNull Drawable drawable,
                                                                     @ColorInt int backgroundColor) {
        return new InvertedActionBarIconDrawable(context, drawable, backgroundColor);
    }

    public static InvertedActionBarIconDrawable createRoundRectDrawable(@NonNull Context context,
                                                                        @NonNull Drawable drawable,
                                                                        @ColorInt int backgroundColor,
                                                                        Size size,
                                                                        @Nullable Path border,
                                                                        Paint borderPaint,
                                                                        boolean drawBorderAfterMask) {
        return new InvertedActionBarIconDrawable(
                context, drawable, backgroundColor, size, border, borderPaint, drawBorderAfterMask);
    }

    public InvertedActionBarIconDrawable(@NonNull Context context,
                                         @NonNull Drawable drawable,
                                         @ColorInt int backgroundColor) {

        final Bitmap originalBitmap = DrawingUtils.drawableToBitmap(drawable);
        final int iconWidth = originalBitmap.getWidth();
        final int iconHeight = originalBitmap.getHeight();

        final int paddingInPixels = ViewUtils.dpToPx(context, CIRCLE_PADDING_DP);
        // Side length comes from the icon width alone; example: a 24 px icon with 8 dp padding at
        // density 2 (16 px) gives a 56 px square with radius 28.
        final int size = paddingInPixels * 2 + iconWidth;
        final float radius = size / 2f;

        // initializeIconBitmap also sets this drawable's bounds to the bitmap size.
        iconBitmap = initializeIconBitmap(size, size);

        final Canvas canvas = new Canvas(iconBitmap);
        canvas.drawBitmap(
                originalBitmap,
                (size - iconWidth) / 2f,
                (size - iconHeight) / 2f,
                null);
        // SRC_OUT keeps the background color only where the icon is transparent, so opaque icon
        // pixels become clear and the rest of the circle takes the color at alpha 240.
        canvas.drawCircle(radius, radius, radius, getInverseColorPaint(backgroundColor));
    }

    public InvertedActionBarIconDrawable(@NonNull Context context,
                                         @NonNull Drawable drawable,
                                         @ColorInt int backgroundColor,
                                         Size size,
                                         @Nullable Path border,
                                         Paint borderPaint,
                                         boolean drawBorderAfterMask) {
        final Bitmap originalBitmap = DrawingUtils.drawableToBitmap(drawable);
        final int iconWidth = originalBitmap.getWidth();
        final int iconHeight = originalBitmap.getHeight();
        // The bitmap size comes from the caller, not the icon; the centered icon is clipped if it
        // is larger than that size.
        iconBitmap = initializeIconBitmap(size.getWidth(), size.getHeight());

        final Canvas canvas = new Canvas(iconBitmap);

        final int cornerRadius = ViewUtils.dpToPx(context, ROUNDRECT_RADIUS_DP);
        // When false, the background is painted first and the icon and border are drawn over it in
        // their own colors, with no knockout.
        if (!drawBorderAfterMask) {
            final Paint backgroundPaint = new Paint();
            backgroundPaint.setColor(
                    Color.argb(240, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
            final RectF rect = new RectF(0, 0, size.getWidth(), size.getHeight());
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint);
        }

        canvas.drawBitmap(
                originalBitmap,
                (size.getWidth() - iconWidth) / 2f,
                (size.getHeight() - iconHeight) / 2f,
                null);

        if (border != null) {
            canvas.drawPath(border, borderPaint);
        }

        // When true, the icon and border are already on the canvas, so the SRC_OUT round rect
        // turns both into transparent cutouts inside a background-colored rect.
        if (drawBorderAfterMask) {
            final RectF rect = new RectF(0, 0, size.getWidth(), size.getHeight());
            canvas.drawRoundRect(
                    rect,
                    cornerRadius,
                    cornerRadius,
                    getInverseColorPaint(backgroundColor));
        }
    }

    /**
     * Builds a new paint on each call: the background color at alpha 240 with the SRC_OUT transfer
     * mode, used to cut what is already drawn out of the shape.
     */
    private Paint getInverseColorPaint(@ColorInt int backgroundColor) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(240, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        return paint;
    }

    /**
     * Also sets the bounds to the bitmap size, which is where the intrinsic size reported below
     * comes from.
     */
    private Bitmap initializeIconBitmap(int width, int height) {
        setBounds(0, 0, width, height);
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        // Drawn at the canvas origin without scaling, so larger bounds do not stretch the icon.
        canvas.drawBitmap(iconBitmap, 0f, 0f, bitmapPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return iconBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return iconBitmap.getHeight();
    }
}
