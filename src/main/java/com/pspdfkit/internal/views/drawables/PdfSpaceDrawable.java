/*
 * Wraps a PdfDrawable and forwards draw, opacity, alpha and color filter to it unchanged. Its own
 * work is in setBounds, where each bounds change builds a matrix that scales by the given factor,
 * flips the Y axis and moves the origin to the bottom-left corner of the bounds, then hands that
 * matrix to the wrapped drawable.
 */
package com.pspdfkit.internal.views.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.drawable.PdfDrawable;

/**
 * Adapt a drawable wrapping a {@link PdfDrawable} that is in screen space so that it works in
 * PDF space (i.e. Y-axis is flipped when drawing).
 */
public class PdfSpaceDrawable extends Drawable {

    @NonNull
    private final PdfDrawable wrapped;

    @NonNull
    private final Matrix pdfToViewTransformation = new Matrix();

    private final float scale;

    public PdfSpaceDrawable(@NonNull final PdfDrawable wrapped, final float scale) {
        this.wrapped = wrapped;
        this.scale = scale;
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setBounds(final int left, final int top, final int right, final int bottom) {
        super.setBounds(left, top, right, bottom);
        pdfToViewTransformation.reset();
        // Example: scale 2 and bounds (10, 0, 110, 200) map PDF point (5, 20) to (10, -40) and
        // then to (20, 160), so y grows upward from the bottom edge.
        pdfToViewTransformation.setScale(scale, -scale);
        pdfToViewTransformation.postTranslate(left, bottom);

        wrapped.updatePdfToViewTransformation(pdfToViewTransformation);
    }

    @Override
    public void setBounds(@NonNull final Rect bounds) {
        // Routed through the four-int overload so the matrix is rebuilt whichever overload is
        // called.
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        wrapped.setColorFilter(colorFilter);
    }
}
