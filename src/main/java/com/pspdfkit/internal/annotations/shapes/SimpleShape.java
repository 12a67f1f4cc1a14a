package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.shapes.helpers.RoundedRectPathFactory;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.measurements.MeasurementHelpersKt;
import com.pspdfkit.internal.utilities.measurements.MeasurementLabelValue;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.Arrays;
import java.util.List;

/**
 * Simple shape with type dependent behavior like square or circle
 */
public class SimpleShape extends BorderShape {

    /**
     * Supported types of {@link SimpleShape}
     */
    public enum Type {
        SQUARE,
        CIRCLE,
    }

    /**
     * Minimum size of the shape in PDF points.
     */
    private static final float DEFAULT_MIN_PDF_SIZE = 32f;

    /**
     * Bounding rectangle of the shape.
     */
    @NonNull
    private final RectF rect = new RectF();

    @NonNull
    private final Type type;

    @NonNull
    private final Path path = new Path();

    @NonNull
    private final Path scaledPath = new Path();

    @NonNull
    private final Matrix pathTransformation = new Matrix();

    @NonNull
    private final RectF drawnRect = new RectF();

    /**
     * X coordinate, from where the user drags to form a shape. This serves as a starting point.
     */
    private float startX = -1;

    /**
     * Y coordinate, from where the user drags to form a shape. This serves as a starting point.
     */
    private float startY = -1;

    /**
     * Used to determine if the touch event is valid for shape definition or not.
     */
    private boolean isValidShape = false;

    @NonNull
    private final Rect reuseRect = new Rect();

    /**
     * Used to indicate whether the measurement text can be drawn into the simple shape. It's used for very small shapes to prevent text from overflowing.
     */
    private boolean measurementTextFitsInside = false;

    /**
     * Defaults to color 0, fill color 0, stroke width 1, full opacity and a solid border.
     */
    public SimpleShape(@NonNull Type type) {
        this(0, 0, 1f, 1f, BorderStylePreset.SOLID, type);
    }

    public SimpleShape(@ColorInt int color, @ColorInt int fillColor, float strokeWidth, @FloatRange(from = 0, to = 1) float alpha,
                       @NonNull BorderStylePreset borderStylePreset, @NonNull Type type) {
        super(color, fillColor, strokeWidth, alpha, borderStylePreset);
        this.type = type;
    }

    /**
     * The text fits only if its bounds, plus 7 PDF points of spacing and one stroke width on each
     * side, stay strictly inside the rect on both axes. Example: spacing 7 and stroke 2 give 18,
     * so a rect 100 wide fits text narrower than 82. Missing paint or text counts as not fitting.
     */
    private boolean checkIfMeasurementValueFitsInsideShape() {
        if (measurementTextPaint == null || measurementDisplayText == null) {
            return false;
        }

        final Rect measureRect = new Rect();
        measurementTextPaint.getTextBounds(measurementDisplayText, 0, measurementDisplayText.length(), measureRect);

        final float minimumSpacing = TransformationUtils.getUnscaledViewSizeFromPdfPoints(7f, pdfPointsToPageViewTransformation, currentPageScale);
        final float sizeOfSpace = minimumSpacing * 2 + unscaledStrokeWidth * 2;
        return rect.width() - sizeOfSpace > measureRect.width() && rect.height() - sizeOfSpace > measureRect.height();
    }

    private void drawMeasurementText(@NonNull Canvas canvas, float scale) {
        if (measurementTextPaint == null || measurementProperties == null || measurementDisplayText == null) {
            return;
        }

        // If the text does not fit inside, clear the measure text.
        if (measurementTextFitsInside) {
            // Draw the measurement text onto the image.
            drawMeasurementTextOnShape(measurementDisplayText, canvas, scale);
        } else {
            // Clear the measure text.
            drawMeasurementTextOnShape("", canvas, scale);
        }
    }

    private void drawMeasurementTextOnShape(@NonNull String text, @NonNull Canvas canvas, float scale) {
        if (measurementTextPaint == null) {
            return;
        }

        // 3 PDF points, converted to unscaled view units, lift the baseline slightly above the
        // centre.
        final float offsetWithinAnnotation =
                TransformationUtils.getUnscaledViewSizeFromPdfPoints(3f,
                        pdfPointsToPageViewTransformation, currentPageScale);

        final float textX = rect.centerX();
        // Adding half the text size moves the baseline down so the glyphs sit roughly on the
        // vertical centre of the rect.
        final float textY = rect.centerY() + measurementTextPaint.getTextSize() / 2f - offsetWithinAnnotation;

        canvas.save();
        // rect is in unscaled view units, so the scale is applied to the canvas about its origin
        // rather than to the text coordinates.
        if (scale != 1f) {
            final Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scale, scale);
            canvas.concat(scaleMatrix);
        }
        canvas.drawText(text, textX, textY, measurementTextPaint);
        canvas.restore();
    }

    /**
     * Draws nothing without a border. With a fill and alpha below 1, the stroke area is cleared
     * first so the translucent stroke is not blended over the fill. The xfermode is reset so later
     * draws with the same paint behave normally.
     */
    private void drawOutlinePath(@NonNull Canvas canvas, @NonNull Path pathToDraw, @NonNull Paint strokePaint, @Nullable Paint fillPaint) {
        if (!hasBorder()) {
            return;
        }

        if (fillPaint != null && getAlpha() < 1f) {
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(pathToDraw, strokePaint);
            strokePaint.setXfermode(null);
        }
        canvas.drawPath(pathToDraw, strokePaint);
    }

    @Override
    public void addPoint(@NonNull final PointF point, @NonNull final Matrix pdfToViewTransformation, final float currentPageScale) {
        // -1 in either coordinate means there is no start point yet, so the first call only
        // records where the drag began.
        if (startX == -1 || startY == -1) {
            startX = point.x;
            startY = point.y;
        } else {
            // 32 PDF points in unscaled view units: the converted view length divided by the page
            // scale, e.g. 64 at page scale 2 gives 32.
            final float minPdfPointsLength = TransformationUtils.convertPdfSizeToViewSize(DEFAULT_MIN_PDF_SIZE, pdfToViewTransformation);
            final float minPageViewPointsLength = minPdfPointsLength / currentPageScale;

            // Stroke width plus, for a cloudy border effect, the arc radius.
            float minShapeVariationInterval = TransformationUtils.convertPdfSizeToViewSize(getStrokeWidth(), pdfToViewTransformation) / currentPageScale;
            if (hasCloudyBorderEffect()) {
                minShapeVariationInterval += CloudyBorderPathFactory.getArcRadius(unscaledBorderEffectIntensity);
            }
            minShapeVariationInterval *= 2; // Finish the above calculations (multiply by two only once!).

            // The drag has to reach at least minTouchInterval in both directions to define new dimensions for the shape.
            // Otherwise a minimum size is applied once if the shape is not valid yet.
            final float minTouchInterval = Math.max(minShapeVariationInterval, minPageViewPointsLength);
            // Both axes must reach the threshold. Sorting keeps left <= right and top <= bottom
            // whatever the drag direction.
            if (Math.abs(point.x - startX) >= minTouchInterval && Math.abs(point.y - startY) >= minTouchInterval) {
                rect.set(startX, startY, point.x, point.y);
                rect.sort();
                this.isValidShape = true;
            } else if (!isValidShape) {
                // We'll set minimum plausible size to the object, since it {@link #isValidShape} is false.
                final float dx = point.x - startX;
                // Only before the first valid size: the signs make the minimum-size box grow from
                // the start point toward the finger, e.g. a drag up and left yields a box above
                // and left of the start. Once valid, short drags leave the rect unchanged.
                final float dxSign = dx < 0 ? -1f : 1f;
                final float dy = point.y - startY;
                final float dySign = dy < 0 ? -1f : 1f;
                rect.set(startX, startY, startX + dxSign * minTouchInterval, startY + dySign * minTouchInterval);
                rect.sort();
                this.isValidShape = true;
            }
            // Calculate the measurement value text.
            this.updateMeasurementValueText();
        }
    }

    @Override
    protected void drawInner(@NonNull Canvas canvas, @NonNull Paint strokePaint, @Nullable Paint fillPaint, float scaleFactor) {
        // Nothing to draw if rect is empty
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }

        path.reset();

        // Set the drawn rect to the current rect
        drawnRect.set(rect);

        // Used for drawing the outlines.
        drawnRect.inset(unscaledStrokeWidth / 2.0f, unscaledStrokeWidth / 2.0f);

        // Make sure that the rect is never empty.
        if (drawnRect.width() <= 0) {
            // Insetting by width - 1 (negative here) widens the rect to 2 - width, e.g. 0 becomes
            // 2 and -3 becomes 5, so a stroke wider than the shape still yields a drawable path.
            drawnRect.inset(drawnRect.width() - 1.0f, 0);
        }
        if (drawnRect.height() <= 0) {
            drawnRect.inset(0, drawnRect.height() - 1.0f);
        }
        drawnRect.sort();

        switch (type) {
            case CIRCLE:
                if (hasCloudyBorderEffect()) {
                    CloudyBorderPathFactory.createCloudyBorderPathForEllipse(drawnRect, unscaledBorderEffectIntensity, path);
                } else {
                    // Corner radii of half the width and half the height turn the rounded rect
                    // into an ellipse.
                    RoundedRectPathFactory.createRoundedRectPath(drawnRect, drawnRect.width() / 2.0f, drawnRect.height() / 2.0f, path);
                }
                break;
            case SQUARE:
                if (hasCloudyBorderEffect()) {
                    CloudyBorderPathFactory.createCloudyBorderPathForRectangle(drawnRect, unscaledBorderEffectIntensity, path);
                } else {
                    RoundedRectPathFactory.createRoundedRectPath(drawnRect, 0, 0, path);
                }
                break;
            default:
                // Unreachable with the current enum values; a new type fails here until it gets a
                // path.
                throw new IllegalStateException("Shape type is not implemented: " + this.type);
        }

        // Keeping the save count lets restoreToCount also pop the layer saved below.
        final int count = canvas.save();
        // A translucent shape is drawn into its own layer, bounded by the clip when there is one,
        // so the CLEAR pass in drawOutlinePath erases only this shape's fill and not the page
        // beneath.
        if (getAlpha() < 1f) {
            if (canvas.getClipBounds(reuseRect)) {
                canvas.saveLayer(reuseRect.left, reuseRect.top, reuseRect.right, reuseRect.bottom, null);
            } else {
                canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
            }
        }

        // path stays in unscaled units so it can be reused; only the copy in scaledPath is scaled.
        if (scaleFactor != 1) {
            pathTransformation.setScale(scaleFactor, scaleFactor);
            DrawingUtils.transformPath(path, scaledPath, pathTransformation);
            if (fillPaint != null) {
                canvas.drawPath(scaledPath, fillPaint);
            }
            drawOutlinePath(canvas, scaledPath, strokePaint, fillPaint);
        } else {
            if (fillPaint != null) {
                canvas.drawPath(path, fillPaint);
            }
            drawOutlinePath(canvas, path, strokePaint, fillPaint);
        }

        canvas.restoreToCount(count);

        // Draw the measurement text.
        drawMeasurementText(canvas, scaleFactor);
    }

    /**
     * Returns the live rect; changing it moves the shape without touching isValidShape.
     */
    @NonNull
    public RectF getRect() {
        return rect;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    @Override
    public boolean isShapeValid() {
        return isValidShape;
    }

    @Override
    public void setMeasurementValueText(@NonNull String measurementValueText) {
        super.setMeasurementValueText(measurementValueText);
        // See if the new text fits inside.
        measurementTextFitsInside = checkIfMeasurementValueFitsInsideShape();
    }

    /**
     * Any rect, even an empty one, marks the shape valid. Sorting keeps left <= right and top <=
     * bottom.
     */
    public void setRect(float left, float top, float right, float bottom) {
        rect.set(left, top, right, bottom);
        rect.sort();
        isValidShape = true;
    }

    public void setRect(@NonNull final RectF newRect) {
        setRect(newRect.left, newRect.top, newRect.right, newRect.bottom);
    }

    @Override
    public void updateMeasurementValueText() {
        // Without measurement properties or with a non-positive page scale, the previous text is
        // kept.
        if (measurementProperties == null || currentPageScale <= 0) {
            return;
        }

        MeasurementLabelValue measureText = null;
        switch (type) {
            case SQUARE:
                // Corners run clockwise from the top left, in unscaled view coordinates.
                final List<PointF> points = Arrays.asList(
                        new PointF(rect.left, rect.top),
                        new PointF(rect.right, rect.top),
                        new PointF(rect.right, rect.bottom),
                        new PointF(rect.left, rect.bottom)
                );
                measureText = MeasurementHelpersKt.viewPointsToMeasurementLabelValue(measurementProperties, currentPageScale, points, pdfPointsToPageViewTransformation);
                break;
            case CIRCLE:
                final float pdfToViewScale = TransformationUtils.getScaleXFromPdfTransformationMatrix(pdfPointsToPageViewTransformation);
                // Dividing by this scale turns unscaled view lengths into PDF points, e.g. view
                // scale 4 at page scale 2 gives 2, so a rect 100 wide measures 50.
                final float scale = pdfToViewScale / currentPageScale;

                final float width = rect.width() / scale;
                final float height = rect.height() / scale;
                measureText = MeasurementHelpersKt.circleSizeToAreaLabelValue(measurementProperties, width, height);
                break;
        }

        if (measureText != null) {
            measurementDisplayText = measureText.getLabel();

            // The fit depends on the new label, so it is rechecked every time the label changes.
            measurementTextFitsInside = checkIfMeasurementValueFitsInsideShape();
        }
    }
}
