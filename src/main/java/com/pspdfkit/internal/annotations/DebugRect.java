/*
 * Outlines a rectangle given in page coordinates with a red one-pixel stroke on screen.
 * updateDisplay converts pageRect into view coordinates in drawRect using the page-to-view matrix,
 * and draw only strokes drawRect. updateDisplay must therefore run before draw, and again after
 * every change to the matrix. Otherwise draw strokes an empty rectangle at the origin or a stale
 * position.
 */
package com.pspdfkit.internal.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.model.PageDrawable;
import com.pspdfkit.internal.utilities.TransformationUtils;

public class DebugRect implements PageDrawable {
    private final RectF pageRect;
    @NonNull
    private final RectF drawRect;

    /**
     * One static Paint is shared by all instances, so changing it changes every DebugRect's
     * outline.
     */
    @NonNull
    private static final Paint debugPaint = new Paint();

    static {
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setColor(Color.RED);
    }

    public DebugRect(RectF pageRect) {
        this.pageRect = pageRect;
        this.drawRect = new RectF();
    }

    @Override
    public void draw(Context context, @NonNull Canvas canvas) {
        canvas.drawRect(drawRect, debugPaint);
    }

    @Override
    public void updateDisplay(@NonNull Matrix viewMatrix) {
        TransformationUtils.convertPdfRectToViewRect(pageRect, drawRect, viewMatrix);
    }
}
