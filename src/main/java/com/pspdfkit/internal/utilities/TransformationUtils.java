package com.pspdfkit.internal.utilities;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.List;

public class TransformationUtils {

    /**
     * Shared scratch buffer for transformPoint. Every read and write must happen while holding its
     * lock, since all threads use the same array.
     */
    private static final float[] reusePoint = new float[2];

    /**
     * Writes the mapped point into viewPoint and leaves pdfPoint unchanged.
     */
    public static void convertPdfPointToViewPoint(@NonNull PointF pdfPoint, @NonNull PointF viewPoint, @NonNull Matrix pdfToViewTransformation) {
        viewPoint.set(pdfPoint);
        transformPoint(viewPoint, pdfToViewTransformation);
    }

    /**
     * Maps the given point in place, overwriting the caller's coordinates.
     */
    public static void convertPdfPointToViewPoint(@NonNull PointF pdfPoint, @NonNull Matrix pdfToViewTransformation) {
        transformPoint(pdfPoint, pdfToViewTransformation);
    }

    /**
     * Every point in the list is overwritten with its view coordinates.
     */
    public static void convertPdfPointsToViewPoints(@NonNull List<PointF> pdfPoints, @NonNull Matrix pdfToViewTransformation) {
        for (final PointF pdfPoint : pdfPoints) {
            convertPdfPointToViewPoint(pdfPoint, pdfToViewTransformation);
        }
    }

    public static void convertPdfRectToViewRect(@NonNull RectF pdfRect, @NonNull RectF viewRect, @NonNull Matrix pdfToViewTransformation) {
        viewRect.set(pdfRect);
        convertPdfRectToViewRect(viewRect, pdfToViewTransformation);
    }

    /**
     * mapRect stores the bounding box of the four mapped corners, so under rotation the result is
     * the enclosing axis-aligned rect with top <= bottom.
     */
    public static void convertPdfRectToViewRect(@NonNull RectF pdfRect, @NonNull Matrix pdfToViewTransformation) {
        pdfToViewTransformation.mapRect(pdfRect);
    }

    public static float convertPdfSizeToViewSize(float pdfSize, @NonNull Matrix pdfToViewTransformation) {
        return transformSize(pdfSize, pdfToViewTransformation);
    }

    public static void convertViewPointToPdfPoint(@NonNull PointF viewPoint, @NonNull Matrix pdfToViewTransformation) {
        final Matrix viewToPdfTransformation = new Matrix();
        pdfToViewTransformation.invert(viewToPdfTransformation);
        transformPoint(viewPoint, viewToPdfTransformation);
    }

    /**
     * The matrix is inverted once and reused for all points, instead of once per point.
     */
    public static void convertViewPointsToPdfPoints(@NonNull List<PointF> viewPoints, @NonNull Matrix pdfToViewTransformation) {
        final Matrix viewToPdfTransformation = new Matrix();
        pdfToViewTransformation.invert(viewToPdfTransformation);

        for (final PointF viewPoint : viewPoints) {
            transformPoint(viewPoint, viewToPdfTransformation);
        }
    }

    public static void convertViewRectToPdfRect(@NonNull RectF viewRect, @NonNull RectF pdfRect, @NonNull Matrix pdfToViewTransformation) {
        pdfRect.set(viewRect);
        convertViewRectToPdfRect(pdfRect, pdfToViewTransformation);
    }

    /**
     * After mapRect the rect is sorted (top <= bottom). The swap below makes top hold the larger
     * y, so the top edge is above the bottom edge in PDF space.
     */
    public static void convertViewRectToPdfRect(@NonNull RectF viewRect, @NonNull Matrix pdfToViewTransformation) {
        final Matrix viewToPdfTransformation = new Matrix();
        pdfToViewTransformation.invert(viewToPdfTransformation);
        viewToPdfTransformation.mapRect(viewRect);

        // In PDF the origin is on the bottom left.
        final float top = viewRect.top;
        viewRect.top = viewRect.bottom;
        viewRect.bottom = top;
    }

    public static float convertViewSizeToPdfSize(float viewSize, @NonNull Matrix pdfToViewTransformation) {
        final Matrix viewToPdfTransformation = new Matrix();
        pdfToViewTransformation.invert(viewToPdfTransformation);
        return transformSize(viewSize, viewToPdfTransformation);
    }

    /**
     * Creates a transformation matrix which can be used to translate a rectangle from the source to match the target.
     *
     * @param source      Coordinates of the source rect.
     * @param destination Coordinates of the target rect.
     * @return Transformation matrix to transform the destination rect to match the source rect.
     */
    @NonNull
    public static Matrix createMatrixFromComparingRects(@NonNull RectF source, @NonNull RectF destination) {
        // Ignore errors if target rect is empty - fall back to a scale of 1.
        final float scaleX = source.width() / destination.width();
        final float scaleY = source.height() / destination.height();

        // Sanity check.
        final float safeScaleX;
        final float safeScaleY;
        if (isFinite(scaleX) && isFinite(scaleY)) {
            safeScaleX = scaleX;
            safeScaleY = scaleY;
        } else {
            safeScaleX = 1;
            safeScaleY = 1;
        }

        final Matrix upperLevelToLowerLevel = new Matrix();
        upperLevelToLowerLevel.setScale(safeScaleX, safeScaleY);
        // Translation is chosen so that the destination's left/bottom corner maps exactly onto the
        // source's left/bottom corner. For x = destination.left: 2 * x + (source.left -
        // destination.left * 2) = source.left.
        upperLevelToLowerLevel.postTranslate(source.left - destination.left * safeScaleX, source.bottom - destination.bottom * safeScaleY);

        return upperLevelToLowerLevel;
    }

    /**
     * Returns the raw MSCALE_X entry. With rotation this entry also holds the cosine term, so it
     * is not the scale magnitude.
     */
    public static float getScaleXFromPdfTransformationMatrix(@NonNull Matrix pdfTransformationMatrix) {
        final float[] values = new float[9];
        pdfTransformationMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @NonNull
    public static PointF getUnscaledViewPointAsPdfPoint(@NonNull PointF viewPoint, @NonNull Matrix pdfToViewTransformation, float scale) {
        final PointF pdfPoint = new PointF();
        pdfPoint.set(viewPoint.x * scale, viewPoint.y * scale);
        convertViewPointToPdfPoint(pdfPoint, pdfToViewTransformation);
        return pdfPoint;
    }

    /**
     * Example: matrix scale X of 3, scale of 1.5 and 10 PDF points give (3 / 1.5) * 10 = 20.
     */
    public static float getUnscaledViewSizeFromPdfPoints(float pdfPoints, @NonNull Matrix pdfToViewTransformation, float scale) {
        return (getScaleXFromPdfTransformationMatrix(pdfToViewTransformation) / scale) * pdfPoints;
    }

    /**
     * Rejects both infinities and NaN.
     */
    public static boolean isFinite(float value) {
        return !Float.isInfinite(value) && !Float.isNaN(value);
    }

    /**
     * Takes a PDF point expressed in PDF coordinates and transform it by the given matrix, resulting in a new PDF point.
     *
     * @param pdfPoint    PDF point expressed in PDF coordinates.
     * @param matrix      Matrix used to transform the given PDF coordinate.
     * @return PDF points expressed in PDF coordinates.
     */
    public static PointF mapPdfPointToPdfPoint(@NonNull final PointF pdfPoint, @NonNull final Matrix matrix) {
        // Works on a copy, so the caller's point is left unchanged.
        final PointF mappedPdfPoint = new PointF(pdfPoint.x, pdfPoint.y);
        transformPoint(mappedPdfPoint, matrix);
        return mappedPdfPoint;
    }

    /**
     * Takes a PDF rectangle expressed in PDF coordinates and transform it by the given matrix, resulting in a new PDF rectangle.
     *
     * @param pdfRect    PDF Rectangle expressed in PDF coordinates.
     * @param matrix     Matrix used to transform the given PDF coordinate.
     * @return PDF rectangle expressed in PDF coordinates.
     */
    public static RectF mapPdfRectToPdfRect(@NonNull final RectF pdfRect, @NonNull final Matrix matrix) {
        // Works on a copy and sorts top <= bottom before mapping. The returned rect has top >=
        // bottom.
        final RectF pdfViewRect = new RectF(pdfRect);
        if (pdfViewRect.bottom < pdfViewRect.top) { // Normalize inverted top and bottom coordinates.
            final float heap = pdfViewRect.bottom;
            pdfViewRect.bottom = pdfViewRect.top;
            pdfViewRect.top = heap;
        }
        matrix.mapRect(pdfViewRect);
        // In PDF the origin is on the bottom left.
        final float top = pdfViewRect.bottom;
        pdfViewRect.bottom = pdfViewRect.top;
        pdfViewRect.top = top;
        return pdfViewRect;
    }

    /**
     * Transform the passed PDF rectangle by the provided matrix and then fix it if the rectangle is inverted.
     *
     * @param pdfRect PDF rectangle to transform.
     * @param matrix  PDF rectangle transformation matrix.
     * @return Transformed PDF rectangle.
     */
    @NonNull
    public static RectF transformPdfRect(@NonNull final RectF pdfRect, @NonNull final Matrix matrix) {
        // Mutates and returns the passed rect. Because mapRect leaves top <= bottom, the swap
        // gives top >= bottom whenever the height is non-zero.
        matrix.mapRect(pdfRect);
        // PDF rectangles can be inverted
        if (pdfRect.bottom > pdfRect.top) {
            final float top = pdfRect.top;
            pdfRect.top = pdfRect.bottom;
            pdfRect.bottom = top;
        }
        return pdfRect;
    }

    private static void transformPoint(@NonNull PointF point, @NonNull Matrix transformation) {
        final float[] pointArray = reusePoint;
        // Thread safe.
        synchronized (reusePoint) {
            pointArray[0] = point.x;
            pointArray[1] = point.y;
            transformation.mapPoints(pointArray);
            point.x = pointArray[0];
            point.y = pointArray[1];
        }
    }

    public static float transformSize(float size, @NonNull Matrix transformation) {
        // Only the horizontal scale entry is used. Vertical scale and rotation terms are ignored.
        // Example: scale X 2 turns size 10 into 20.
        return size * getScaleXFromPdfTransformationMatrix(transformation);
    }
}
