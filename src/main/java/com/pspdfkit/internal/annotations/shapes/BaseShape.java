package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;
import com.pspdfkit.ui.fonts.Font;

/**
 * Base class for shape implementation - contains only stroke color, just handles drawing.
 */
public abstract class BaseShape implements Shape {

    public static final int COORDINATE_NOT_SET = -1;

    @NonNull
    private DrawingProgress drawingProgress = DrawingProgress.IN_PROGRESS;

    @ColorInt
    private int color;
    @ColorInt
    private int fillColor;
    @FloatRange(from = 0.0f, to = 1.0f)
    private float alpha;
    @FloatRange(from = 0)
    private float strokeWidth;

    /**
     * Here we store scale of current scroll, so we are able to calculate drawing parameters that do not depend on scroll view.
     */
    protected float currentPageScale = -1;

    /**
     * Current scroll pdf point - ui point matrix.
     */
    @NonNull
    protected Matrix pdfPointsToPageViewTransformation = new Matrix();

    /**
     * Indicates if scale and matrix were set - and internal parameters were calculated.
     */
    private boolean transformationMatrixInitialised = false;

    @Nullable
    protected Paint measurementTextPaint = null;
    @Nullable
    protected MeasurementProperties measurementProperties = null;
    private boolean showMeasurementText = true;
    @Nullable
    protected String measurementDisplayText = null;

    /**
     * No range checks are done; the annotated ranges are not enforced.
     */
    BaseShape(
        @ColorInt final int color,
        @ColorInt final int fillColor,
        @FloatRange(from = 0) final float strokeWidth,
        @FloatRange(from = 0.0f, to = 1.0f) final float alpha
    ) {
        this.color = color;
        this.fillColor = fillColor;
        this.alpha = alpha;
        this.strokeWidth = strokeWidth;
    }

    /**
     * @return Paint with AntiAlias and Dither set to true.
     */
    @NonNull
    public static Paint getDefaultFillPaint() {
        final Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        return fillPaint;
    }

    /**
     * @return Paint with AntiAlias and Dither set to true.
     */
    @NonNull
    public static Paint getDefaultPaint() {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /**
     * Default calculate drawing params method - does nothing. Subclass can override this method to provide
     * different behaviour.
     */
    protected void calculateDrawingParams() {
    }

    private void updateMeasurementTextSize() {
        // This paint exists only after setMeasurementProperties has been called.
        if (measurementTextPaint == null) return;
        // Converts a fixed 18 PDF points through the current matrix and page scale.
        final float textSize = TransformationUtils.getUnscaledViewSizeFromPdfPoints(18f, pdfPointsToPageViewTransformation, currentPageScale);
        measurementTextPaint.setTextSize(textSize);
    }

    @Override
    public final void draw(@NonNull final Canvas canvas, @NonNull final Paint paint, @Nullable final Paint fillPaint) {
        if (!shouldDraw()) {
            return;
        }

        // Prepared paint object to use in subclasses that scales the stroke.
        updatePaint(paint, fillPaint, 1f);

        // Stroke width is left unscaled and the page scale goes to drawInner.
        drawInner(canvas, paint, fillPaint, currentPageScale);
    }

    @Override
    public final void drawUnscaled(@NonNull final Canvas canvas, @NonNull final Paint paint, @Nullable final Paint fillPaint) {
        if (!shouldDraw()) {
            return;
        }

        // Prepared paint object to use in subclasses that scales the stroke.
        updatePaint(paint, fillPaint, currentPageScale);

        // This is the reverse of draw: the stroke is divided by the page scale and geometry is
        // drawn at scale 1.
        drawInner(canvas, paint, fillPaint, 1f);
    }

    @FloatRange(from = 0.0f, to = 1.0f)
    public float getAlpha() {
        return alpha;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    @Override
    @NonNull
    public DrawingProgress getDrawingProgress() {
        return drawingProgress;
    }

    @ColorInt
    public int getFillColor() {
        return fillColor;
    }

    @Nullable
    public MeasurementProperties getMeasurementProperties() {
        return measurementProperties;
    }

    @Nullable
    public String getMeasurementValueText() {
        return measurementDisplayText;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void hide() {
        // Only zeroes the alpha. shouldDraw is unaffected, so drawing still runs.
        setAlpha(0);
    }

    /**
     * @param alpha sets the alpha value, between 0.0f and 1.0f.
     */
    public void setAlpha(@FloatRange(from = 0.0f, to = 1.0f) final float alpha) {
        this.alpha = alpha;
    }

    public void setColor(@ColorInt final int color) {
        this.color = color;
    }

    @Override
    public boolean setCurrentPageScaleAndMatrix(final float scale, @NonNull final Matrix pdfPointsToPageViewTransformation) {
        boolean shouldRedraw = false;
        // Exact float comparison, so any scale change requests a redraw even if the matrix is
        // unchanged.
        if (currentPageScale != scale) {
            currentPageScale = scale;
            shouldRedraw = true;
        }

        // Only do this if the matrix really changed.
        if (!transformationMatrixInitialised || !this.pdfPointsToPageViewTransformation.equals(pdfPointsToPageViewTransformation)) {
            // Set scroll values.
            transformationMatrixInitialised = true;
            // Copies the values into this shape's own Matrix, so later changes to the caller's
            // matrix do not affect it.
            this.pdfPointsToPageViewTransformation.set(pdfPointsToPageViewTransformation);

            // Calculate drawing parameters.
            calculateDrawingParams();
            // Runs only when the matrix changes. A scale change alone does not reach this line.
            updateMeasurementTextSize();
            // Always true on the first call, because the matrix starts uninitialised.
            return true;
        }

        return shouldRedraw;
    }

    @Override
    public void setDrawingProgress(@NonNull final DrawingProgress drawingProgress) {
        this.drawingProgress = drawingProgress;
    }

    public void setFillColor(@ColorInt final int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Set new measurement properties to this shape.
     */
    public void setMeasurementProperties(@NonNull final MeasurementProperties measurementProperties) {
        // Created once, on the first properties. Later calls reuse the same paint and typeface.
        if (measurementTextPaint == null) {
            measurementTextPaint = new Paint();
            measurementTextPaint.setAntiAlias(true);
            measurementTextPaint.setDither(true);
            measurementTextPaint.setStyle(Paint.Style.FILL);
            measurementTextPaint.setTextAlign(Paint.Align.CENTER);

            measurementTextPaint.setTypeface(((Font) Modules.getSystemFontManager().getDefaultAnnotationFont().get())
                .getDefaultTypeface());
        }
        // Compares references, so an equal but distinct properties object still triggers a
        // recompute.
        if (this.measurementProperties != measurementProperties) {
            this.measurementProperties = measurementProperties;
            updateMeasurementValueText();
        }
    }

    public void setMeasurementValueText(@NonNull final String text) {
        measurementDisplayText = text;
    }

    public void setStrokeWidth(final float strokeWidth) {
        // Drawing parameters are recalculated only when the width actually changes.
        if (this.strokeWidth != strokeWidth) {
            this.strokeWidth = strokeWidth;
            calculateDrawingParams();
        }
    }

    /**
     * Set the visibility of measurement text.
     *
     * @param show visible when is true, otherwise hide text
     * @return indicate whether there was a change of visibility
     */
    public boolean showMeasurementText(final boolean show) {
        if (show != showMeasurementText) {
            // Recomputes the text on every visibility change. Returns false, and does nothing,
            // when show is unchanged.
            updateMeasurementValueText();
            showMeasurementText = show;
            return true;
        }

        return false;
    }

    /**
     * Override this method, remember to call super.
     *
     * @param paint     paint used for drawing.
     * @param fillPaint paint used for drawing the background.
     * @param scale     scale to be used with stroke width.
     */
    protected void updatePaint(@NonNull final Paint paint, @Nullable final Paint fillPaint, final float scale) {
        paint.setColor(getColor());
        // Maps 0..1 to 0..255. For example, 0.5 gives Math.round(127.5) = 128.
        paint.setAlpha(Math.round(alpha * 255f));
        // Converts the PDF-point width through the matrix, then divides by scale. For example, 4
        // view units at scale 2 gives 2.
        paint.setStrokeWidth(TransformationUtils.convertPdfSizeToViewSize(getStrokeWidth(), pdfPointsToPageViewTransformation) / scale);

        if (fillPaint != null) {
            // setColor also sets the alpha from the fill color. A transparent fill keeps that zero
            // alpha; otherwise the stroke alpha replaces it.
            fillPaint.setColor(getFillColor());
            //noinspection MagicConstant
            if (Color.alpha(getFillColor()) == 0) {
                // Leave alpha untouched if fillColor is transparent.
            } else {
                fillPaint.setAlpha(paint.getAlpha());
            }
        }

        if (measurementTextPaint != null) {
            // Text follows the stroke color. When hidden, it is still drawn, just with alpha 0.
            measurementTextPaint.setColor(paint.getColor());
            if (showMeasurementText) {
                measurementTextPaint.setAlpha(paint.getAlpha());
            } else {
                measurementTextPaint.setAlpha(0);
            }
        }
    }

    /**
     * Override this in subclass if you want to make drawing conditional. Default implementation always returns true.
     *
     * @return false if we should not draw.
     */
    protected boolean shouldDraw() {
        return true;
    }

    protected abstract void drawInner(@NonNull final Canvas canvas, @NonNull final Paint paint, @Nullable final Paint fillPaint, final float scale);

    /**
     * Recomputes the measurement text. Does nothing by default.
     */
    public void updateMeasurementValueText() {
    }

}
