/*
 * Builds a rectangle drawable filled with one color and outlined by a stroke copied from a given
 * Paint, with bounds set once to the requested width and height.
 */
package com.pspdfkit.internal.views.drawables;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * A simple Drawable that has a colored rectangle and a border around it.
 */
public class BorderedColorDrawable extends GradientDrawable {

    public BorderedColorDrawable(@ColorInt final int color,
                                 @IntRange(from = 0) final int width,
                                 @IntRange(from = 0) final int height,
                                 @NonNull final Paint borderPaint) {
        super();
        setColor(color);
        setBounds(0, 0, width, height);
        // The stroke width is cast to int, so a paint width of 1.5 px gives a 1 px border.
        setStroke((int) borderPaint.getStrokeWidth(), borderPaint.getColor());
    }

}
