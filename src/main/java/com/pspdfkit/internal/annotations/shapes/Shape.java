package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A 2D shape for freehand drawing on the PDF document.
 */
public interface Shape {
    /**
     * Shapes can be in three states:
     * {@link com.pspdfkit.internal.annotations.shapes.Shape.DrawingProgress#IN_PROGRESS} - We're building a shape based on user taps.
     * {@link com.pspdfkit.internal.annotations.shapes.Shape.DrawingProgress#DONE} - Shape tap building is done and the shape should be drawn onto the canvas.
     * {@link com.pspdfkit.internal.annotations.shapes.Shape.DrawingProgress#RENDERED} - Shape was rendered into ink preparational bitmap or in some other way.
     */
    enum DrawingProgress {
        /**
         * ShapeRenderer never draws IN_PROGRESS shapes. After a render it moves DONE to RENDERED,
         * and it resets anything not RENDERED to DONE.
         */
        IN_PROGRESS,
        DONE,
        RENDERED,
    }

    /**
     * Add a new point to the current in-progress shape, adapting the shape if necessary.
     *
     * @param pdfPoint Point in page coordinates
     */
    void addPoint(@NonNull final PointF pdfPoint, @NonNull final Matrix pdfToPageScreenTransformationMatrix, float currentPageScale);

    /**
     * ShapeRenderer calls this before each draw into its bitmap and ignores the returned value.
     */
    boolean setCurrentPageScaleAndMatrix(float currentPageScale, @NonNull final Matrix pdfToViewTransformation);

    /**
     * Draw the shape onto a canvas using the given paint.
     */
    void draw(@NonNull final Canvas canvas, @NonNull final Paint paint, @Nullable final Paint fillPaint);

    void drawUnscaled(@NonNull final Canvas canvas, @NonNull final Paint paint, @Nullable final Paint fillPaint);

    boolean isShapeValid();

    /**
     *  Getter for a shapes current state (in progress, done, rendered)
     *
     *  @return {@link com.pspdfkit.internal.annotations.shapes.Shape.DrawingProgress} enum value
     */
    @NonNull
    DrawingProgress getDrawingProgress();

    /**
     *  Setter for a shapes current state (in progress, done, rendered)
     */
    void setDrawingProgress(@NonNull final DrawingProgress drawingProgress);

    /**
     * Prevent drawing of a shape, hide it temporarily
     */
    void hide();
}
