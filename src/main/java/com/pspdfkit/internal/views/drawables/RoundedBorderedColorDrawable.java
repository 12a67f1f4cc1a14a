/*
 * A GradientDrawable filled with one color, outlined with a stroke half as wide as borderPaint's
 * stroke, and with rounded corners when rounded is set. Only the stroke width of
 * selectedBorderPaint is kept. On each draw that width is used to shift the shape left or right
 * for cutLeft or cutRight; square shapes also get their bounds reset to the canvas clip inset by
 * that width.
 */
package com.pspdfkit.internal.views.drawables;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public class RoundedBorderedColorDrawable extends GradientDrawable {

    private final boolean cutLeft;
    private final boolean cutRight;
    private final boolean rounded;
    private final int selectedBorderPaintWidth;

    public RoundedBorderedColorDrawable(@ColorInt int color,
                                        @IntRange(from = 0) int deltaX,
                                        @IntRange(from = 0) int deltaY,
                                        @NonNull Paint borderPaint,
                                        @NonNull Paint selectedBorderPaint,
                                        @FloatRange(from = 0) float radius,
                                        boolean rounded,
                                        boolean cutLeft,
                                        boolean cutRight) {
        super();
        // Truncated to whole pixels; used as the inset and shift distance in draw.
        this.selectedBorderPaintWidth = (int) selectedBorderPaint.getStrokeWidth();
        this.rounded = rounded;
        this.cutLeft = cutLeft;
        this.cutRight = cutRight;
        setColor(color);
        // Initial size deltaX x deltaY at the origin; for square shapes, draw replaces these
        // bounds each time.
        setBounds(0, 0, deltaX, deltaY);

        if (rounded) {
            setCornerRadius(radius);
        }
        // Integer division halves the border width, so a 3 px borderPaint stroke gives a 1 px
        // outline.
        setStroke((int) borderPaint.getStrokeWidth() / 2, borderPaint.getColor());
    }

    @Override
    public void draw(final Canvas canvas) {
        final int saveCount = canvas.save();
        if (!rounded) {
            // Example: clip (0, 0, 40, 40) with a 4 px width is inset to (4, 4, 36, 36); cutLeft
            // then moves it to (0, 4, 32, 36). With both flags set, the shifts cancel.
            final Rect bounds = new Rect(canvas.getClipBounds());
            bounds.inset(selectedBorderPaintWidth, selectedBorderPaintWidth);
            if (cutLeft) {
                bounds.offset(-selectedBorderPaintWidth, 0);
            }
            if (cutRight) {
                bounds.offset(selectedBorderPaintWidth, 0);
            }
            setBounds(bounds);
        } else {
            // Rounded shapes keep their bounds, and the canvas is translated instead; here too
            // both flags cancel.
            if (cutLeft) {
                canvas.translate(-selectedBorderPaintWidth, 0);
            }
            if (cutRight) {
                canvas.translate(selectedBorderPaintWidth, 0);
            }
        }
        super.draw(canvas);
        // Undoes the translation from the rounded branch; bounds set in the square branch stay in
        // effect until the next draw.
        canvas.restoreToCount(saveCount);
    }
}
