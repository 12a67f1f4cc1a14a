/*
 * Builds stamp annotations that show a bitmap placed around a point on a page. Either
 * withStampSize overload stores a size in the factory's fields, and that size applies to every
 * later createStampAnnotation call. That call fits the size to the bitmap's aspect ratio when
 * asked to, clamps it to the page and then builds the annotation. createStampAnnotationAsync first
 * reads an image URI into bitmap data and then passes it to the same method.
 */
package com.pspdfkit.internal.specialMode.handler;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.bitmap.BitmapData;
import com.pspdfkit.internal.utilities.bitmap.BitmapUtils;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.core.Single;

/**
 * A helper class for creating image stamp annotations.
 */
public class ImageStampFactory {

    /**
     * This is the lower bound for each side during clamping; the page size gives the upper bound.
     */
    private static final float MIN_STAMP_ANNOTATION_PDF_SIZE = 32f;
    // Initially stamp is always created with 250x250.
    private static final float DEFAULT_STAMP_ANNOTATION_PDF_SIZE = 250f;

    private final Context context;
    private final float minStampWidth = MIN_STAMP_ANNOTATION_PDF_SIZE;
    private final float minStampHeight = MIN_STAMP_ANNOTATION_PDF_SIZE;
    private boolean keepAspectRatio = true;
    private float stampWidth = DEFAULT_STAMP_ANNOTATION_PDF_SIZE;
    private float stampHeight = DEFAULT_STAMP_ANNOTATION_PDF_SIZE;

    public ImageStampFactory(@NonNull final Context context) {
        this.context = context;
    }

    /**
     * The square acts only as a bound, because aspect ratio keeping is switched back on and the
     * square is refitted to the bitmap's proportions.
     */
    @NonNull
    public ImageStampFactory withStampSize(final float width) {
        stampWidth = width;
        stampHeight = width;
        keepAspectRatio = true;
        return this;
    }

    @NonNull
    public ImageStampFactory withStampSize(final float width, final float height) {
        stampWidth = width;
        stampHeight = height;
        keepAspectRatio = false;
        return this;
    }

    /**
     * Creates and returns an image stamp annotation. This method will create a
     * StampAnnotation based on the bitmap and will make sure it stays in the given
     * PointF.
     * <p>
     * {@code bitmapData} holds the bitmap that represents the stamp annotation.
     */
    @NonNull
    public StampAnnotation createStampAnnotation(@NonNull final PdfDocument document, final int pageIndex, @NonNull final PointF annotationPt,
                                                 @NonNull final BitmapData bitmapData) {
        final Size pageSize = document.getPageSize(pageIndex);

        float actualStampWidth = stampWidth;
        float actualStampHeight = stampHeight;


        if (keepAspectRatio) {
            final float imageAspectRatio = actualStampWidth / actualStampHeight;
            final float bitmapAspectRatio = ((float) bitmapData.getWidth()) / bitmapData.getHeight();

            // Example: a 250 by 250 size gives a ratio of 1, while a 500 by 250 bitmap gives 2.
            // The ratios differ, so the size is replaced by the rectangle fitRectInRect derives
            // from both.
            if (!MathUtils.equal(imageAspectRatio, bitmapAspectRatio)) {
                // Correct width and height to match aspect ratio.
                final RectF desiredStampRect = new RectF(0, 0, actualStampWidth, actualStampHeight);
                final RectF bitmapRect = new RectF(0, 0, bitmapData.getWidth(), bitmapData.getHeight());

                final RectF fittedRect = DrawingUtils.fitRectInRect(desiredStampRect, bitmapRect);
                actualStampWidth = fittedRect.width();
                actualStampHeight = fittedRect.height();
            }
        }

        // Make sure size constraints are met.
        actualStampWidth = MathUtils.clamp(actualStampWidth, minStampWidth, pageSize.width);
        // Clamping runs after fitting, so the result can lose the bitmap's proportions; for
        // example, a width of 250 on a page 200 wide becomes 200 while the height stays the same.
        actualStampHeight = MathUtils.clamp(actualStampHeight, minStampHeight, pageSize.height);

        final RectF pdfStampRect = DrawingUtils.createPdfRectAroundPoint(annotationPt.x, annotationPt.y, actualStampWidth, actualStampHeight);
        // The bounds put top at the page height and bottom at zero, so y grows upward as in PDF
        // coordinates, and the rect is pushed back onto the page.
        DrawingUtils.clampPdfRectToRect(pdfStampRect, new RectF(0, pageSize.height, pageSize.width, 0));

        final StampAnnotation annotation = new StampAnnotation(pageIndex, pdfStampRect, bitmapData.getData());
        // RectF.height() is bottom minus top, so negating it gives a positive height when the top
        // lies above the bottom, as in those bounds.
        annotation.setRotation(0, new Size(pdfStampRect.width(), -pdfStampRect.height()));
        return annotation;
    }

    @NonNull
    public Single<StampAnnotation> createStampAnnotationAsync(@NonNull final PdfDocument document,
                                                              final int pageIndex,
                                                              @NonNull final PointF annotationPt,
                                                              @NonNull final Uri imageUri) {
        // The stamp is built in map once the bitmap read emits; if the read fails, the error
        // reaches the subscriber and no stamp is built.
        return BitmapUtils.readBitmapAsync(context, imageUri)
                .map(bitmapData -> createStampAnnotation(document, pageIndex, annotationPt, bitmapData));
    }
}
