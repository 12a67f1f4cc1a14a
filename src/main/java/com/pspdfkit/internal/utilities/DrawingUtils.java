package com.pspdfkit.internal.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.utils.EdgeInsets;

import java.io.ByteArrayOutputStream;

/**
 * Static drawing helpers. PDF rectangles here are y-up: top is greater than bottom, so
 * RectF.height() is negative for them and the PDF variants compute heights as top minus bottom.
 */
public final class DrawingUtils {

    public static final int MAX_NOT_SET = -1;

    public static int clampImageHeightToMaximum(final int imageHeight, final int maxOutputHeight,
                                                @Nullable final Rect drawAreaSize) {
        // A maximum of 30000 or more is treated like MAX_NOT_SET. Example: with no maximum, an
        // image height of 3000 in a 1000 × 2500 draw area stays 3000 (cap 4096); with a 1000 ×
        // 1000 or null area it becomes 2048.
        if (maxOutputHeight == MAX_NOT_SET || maxOutputHeight >= 30000) {
            // Without a usable maximum, clamp to 2048px, or to 4096px if the draw area
            // is larger than 2048px in either dimension.
            if (drawAreaSize != null && Math.max(drawAreaSize.width(), drawAreaSize.height()) > 2048) {
                return Math.min(4096, imageHeight);
            } else {
                return Math.min(2048, imageHeight);
            }
        } else {
            return Math.min(imageHeight, maxOutputHeight);
        }
    }

    public static int clampImageWidthToMaximum(final int imageWidth, final int maxOutputWidth,
                                               @Nullable final Rect drawAreaSize) {
        // Same rule as the height variant: the larger side of the draw area picks the 2048 or 4096
        // cap.
        if (maxOutputWidth == MAX_NOT_SET || maxOutputWidth >= 30000) {
            // Without a usable maximum, clamp to 2048px, or to 4096px if the draw area
            // is larger than 2048px in either dimension.
            if (drawAreaSize != null && Math.max(drawAreaSize.width(), drawAreaSize.height()) > 2048) {
                return Math.min(4096, imageWidth);
            } else {
                return Math.min(2048, imageWidth);
            }
        } else {
            return Math.min(imageWidth, maxOutputWidth);
        }
    }

    /**
     * Modifies the provided PDF rectangle to ensure it is within the given bounds.
     * <p>
     * If the bounds can contain the rectangle's width/height, the rectangle is moved within the given bounds.
     * If not, the rectangle is centered against the size of the given bounds.
     * <p>
     * Note that the rectangle is a PDF rectangle (y-up). The bounds need to be created accordingly.
     *
     * @param rect   the rectangle to be clamped. Will be modified.
     * @param bounds the bounds against which to clamp the rectangle.
     */
     public static void clampPdfRectToRect(@NonNull RectF rect, @NonNull RectF bounds) {
        final float rectWidth = rect.width();
        final float boundsWidth = bounds.width();
        float offset;
        // When the rect fits, at most one shift applies: after moving left to bounds.left, its
        // right edge is bounds.left plus its width, which is within bounds.right.
        if (rectWidth <= boundsWidth) {
            if (rect.left < bounds.left) {
                offset = bounds.left - rect.left;
                rect.left = bounds.left;
                rect.right += offset;
            }
            if (rect.right > bounds.right) {
                offset = rect.right - bounds.right;
                rect.right = bounds.right;
                rect.left -= offset;
            }
        } else {
            // An oversized rect is centered on 0..boundsWidth, using only the bounds' size and
            // ignoring bounds.left.
            offset = (rectWidth - boundsWidth) / 2;
            rect.left = -offset;
            rect.right = boundsWidth + offset;
        }

        // Heights are top minus bottom because PDF rects are y-up.
        final float rectHeight = rect.top - rect.bottom;
        final float boundsHeight = bounds.top - bounds.bottom;
        if (rectHeight <= boundsHeight) {
            // In y-up space the top overshoots upwards, so the rect moves down by the overshoot.
            if (rect.top > bounds.top) {
                offset = rect.top - bounds.top;
                rect.top = bounds.top;
                rect.bottom -= offset;
            }
            if (rect.bottom < bounds.bottom) {
                offset = bounds.bottom - rect.bottom;
                rect.bottom = bounds.bottom;
                rect.top += offset;
            }
        } else {
            // Example: height 120 in bounds of height 100 gives offset 10, top 110 and bottom -10,
            // centered on 0..boundsHeight.
            offset = (rectHeight - boundsHeight) / 2;
            rect.top = boundsHeight + offset;
            rect.bottom = -offset;
        }
    }

    /**
     * Modifies the provided screen rectangle to ensure it is within the given bounds.
     * <p>
     * If the bounds can contain the rectangle's width/height, the rectangle is moved within the given bounds.
     * If not, the rectangle is centered against the size of the given bounds.
     * <p>
     * Note that the rectangle uses a screen coordinate system (y-down). The bounds need to be created accordingly.
     *
     * @param rect   the rectangle to be clamped. Will be modified.
     * @param bounds the bounds against which to clamp the rectangle.
     */
     public static void clampScreenRectToRect(@NonNull RectF rect, @NonNull RectF bounds) {
        final float rectWidth = rect.width();
        final float boundsWidth = bounds.width();
        float offset;
        if (rectWidth <= boundsWidth) {
            if (rect.left < bounds.left) {
                offset = bounds.left - rect.left;
                rect.left = bounds.left;
                rect.right += offset;
            }
            if (rect.right > bounds.right) {
                offset = rect.right - bounds.right;
                rect.right = bounds.right;
                rect.left -= offset;
            }
        } else {
            // Centering uses only the bounds' size; the result spans around 0..boundsWidth
            // regardless of bounds.left.
            offset = (rectWidth - boundsWidth) / 2;
            rect.left = -offset;
            rect.right = boundsWidth + offset;
        }

        final float rectHeight = rect.height();
        final float boundsHeight = bounds.height();
        if (rectHeight <= boundsHeight) {
            if (rect.top < bounds.top) {
                offset = bounds.top - rect.top;
                rect.top = bounds.top;
                rect.bottom += offset;
            }
            if (rect.bottom > bounds.bottom) {
                offset = rect.bottom - bounds.bottom;
                rect.bottom = bounds.bottom;
                rect.top -= offset;
            }
        } else {
            // Same size-only centering vertically, around 0..boundsHeight.
            offset = (rectHeight - boundsHeight) / 2;
            rect.top = -offset;
            rect.bottom = boundsHeight + offset;
        }
    }

    /**
     * Create a centered PDF rectangle around the supplied position and size.
     *
     * @param xPos     horizontal center position of the rectangle.
     * @param yPos     vertical center position of the rectangle.
     * @param width    width of the rectangle.
     * @param height   height of the rectangle.
     * @return PDF rect around the given point and size.
     */
     @NonNull
    public static RectF createPdfRectAroundPoint(float xPos, float yPos, float width, float height) {
        // Top is y plus half the height, giving a y-up rect. Example: center (10, 20), size 4 × 6
        // gives left 8, top 23, right 12, bottom 17.
        return new RectF(xPos - width / 2, yPos + height / 2, xPos + width / 2, yPos - height / 2);
    }

    /**
     * Decodes an image from the base64-encoded binary data.
     *
     * @param base64binary Base64-encoded binary data.
     */
     @NonNull
    public static Bitmap decodeBase64Image(String base64binary) {
        // Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory
        // returns null when the bytes are not a decodable image.
        byte[] decodedString = Base64.decode(base64binary, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Draws a text horizontally and vertically centered on the provided canvas.
     *
     * @param targetCanvas     The canvas to draw on.
     * @param paint            The paint used to draw the text.
     * @param text             The text to draw on the canvas.
     */
     public static void drawCenteredTextOnCanvas(@NonNull Canvas targetCanvas, @NonNull Paint paint, @NonNull String text) {
        Rect boundRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), boundRect);
        targetCanvas.drawText(text, targetCanvas.getWidth() / 2 - boundRect.width() / 2,
                targetCanvas.getHeight() / 2f - boundRect.exactCenterY(), paint);
    }

    /**
     * Converts a generic {@link Drawable} to a bitmap.
     *
     * @param drawable The drawable to convert. Must not be {@code null}.
     * @return The bitmap.
     */
     public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        // A BitmapDrawable's own bitmap is returned directly instead of drawing into a new one.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Drawables with no intrinsic size, such as a ColorDrawable that reports -1, are drawn
        // into a 1 × 1 bitmap.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1,
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The drawable keeps these bounds after the call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Encodes an image to a Base64 string.
     *
     * @param image The image to encode.
     * @return A Base64-encoded string.
     */
     @NonNull
    public static String encodeBase64Image(Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect. Base64.DEFAULT inserts line breaks,
        // and decodeBase64Image also decodes with DEFAULT.
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Scales the PDF rectangle {@code rect} to fit into the PDF rectangle {@code boundsRect}, keeping its aspect
     * ratio, and centers it in {@code boundsRect}.
     * <p>
     * If {@code alwaysScale} is {@code false} and {@code rect} is smaller than {@code boundsRect}, a copy of
     * {@code rect} is returned.
     *
     * @param boundsRect  Bounds to fit the rectangle into.
     * @param rect        Rectangle to fit.
     * @param alwaysScale Whether smaller rectangles are scaled up as well.
     * @return The fitted rectangle.
     */
     @NonNull
    public static RectF fitPdfRectInPdfRect(@NonNull RectF boundsRect, @NonNull RectF rect, boolean alwaysScale) {
        // Example: a 200 × 100 rect in 100 × 100 bounds has aspect 2 ≥ 1, so it scales by 0.5 to
        // 100 × 50 and sits 25 below bounds.top.
        float rectWidth = rect.width();
        float rectHeight = getPdfRectHeight(rect);
        float boundsWidth = boundsRect.width();
        float boundsHeight = getPdfRectHeight(boundsRect);

        // Strict comparisons: a rect that equals the bounds in either dimension is still scaled.
        if (!alwaysScale && rectWidth < boundsWidth && rectHeight < boundsHeight) {
            return new RectF(rect);
        }

        float scale;

        // A relatively wider rect is limited by width, a taller one by height, so the result never
        // exceeds the bounds.
        if (rectWidth / rectHeight >= boundsWidth / boundsHeight) {
            scale = boundsWidth / rectWidth;
        } else {
            scale = boundsHeight / rectHeight;
        }

        float scaledWidth = rectWidth * scale;
        float scaledHeight = rectHeight * scale;

        // Center the new rect on the bounding rect (y-up).
        float x = boundsRect.left + (boundsWidth - scaledWidth) / 2.0f;
        // y-up: moving down from top centers vertically, and the bottom is y minus the scaled
        // height.
        float y = boundsRect.top - (boundsHeight - scaledHeight) / 2.0f;

        return new RectF(x, y, x + scaledWidth, y - scaledHeight);
    }

    /**
     * Scales {@code rect} to fit into {@code boundsRect}, keeping its aspect ratio, and centers it in
     * {@code boundsRect}. If {@code rect} is smaller than {@code boundsRect}, a copy of {@code rect} is returned.
     *
     * @param boundsRect Bounds to fit the rectangle into.
     * @param rect       Rectangle to fit.
     * @return The fitted rectangle.
     */
     @NonNull
    public static Rect fitRectInRect(@NonNull Rect boundsRect, @NonNull Rect rect) {
        // Return input rect if it's smaller than rect.
        if (rect.width() < boundsRect.width() && rect.height() < boundsRect.height()) {
            return new Rect(rect);
        }

        float scale;

        // Float casts avoid integer division of the aspect ratios. Example: 300 × 200 into 100 ×
        // 100 scales by 1/3 to 100 × 66, the 66.67 truncated, and y is top plus 17.
        if ((float) rect.width() / rect.height() >= (float) boundsRect.width() / boundsRect.height()) {
            scale = (float) boundsRect.width() / rect.width();
        } else {
            scale = (float) boundsRect.height() / rect.height();
        }

        int scaledWidth = (int) (rect.width() * scale);
        int scaledHeight = (int) (rect.height() * scale);

        // Center the new rect on the bounding rect.
        int x = (int) (boundsRect.left + (boundsRect.width() - scaledWidth) / 2.0f);
        int y = (int) (boundsRect.top + (boundsRect.height() - scaledHeight) / 2.0f);

        return new Rect(x, y, x + scaledWidth, y + scaledHeight);
    }

    /**
     * Scales {@code rect} to fit into {@code boundsRect}, keeping its aspect ratio, and centers it in
     * {@code boundsRect}.
     * <p>
     * If the rectangle {@code rect} is smaller than {@code boundsRect}, a copy of {@code rect} is returned.
     *
     * @param boundsRect Bounds to fit the rectangle into. Must not be {@code null}.
     * @param rect       Rectangle to fit. Must not be {@code null}.
     * @return The fitted rectangle. Never {@code null}.
     */
     @NonNull
    public static RectF fitRectInRect(@NonNull RectF boundsRect, @NonNull RectF rect) {
        // Return input rect if it's smaller than rect.
        if (rect.width() < boundsRect.width() && rect.height() < boundsRect.height()) {
            return new RectF(rect);
        }

        float scale;

        if (rect.width() / rect.height() >= boundsRect.width() / boundsRect.height()) {
            scale = boundsRect.width() / rect.width();
        } else {
            scale = boundsRect.height() / rect.height();
        }

        float scaledWidth = rect.width() * scale;
        float scaledHeight = rect.height() * scale;

        // Center the new rect on the bounding rect.
        float x = boundsRect.left + (boundsRect.width() - scaledWidth) / 2.0f;
        // Screen coordinates (y-down): the offset is added to top.
        float y = boundsRect.top + (boundsRect.height() - scaledHeight) / 2.0f;

        return new RectF(x, y, x + scaledWidth, y + scaledHeight);
    }

    /**
     * Returns a color filter based on the settings of the properties that are being inputted.
     *
     * @param grayscale Indicates if the color filter should be grayscale.
     * @param invert    Indicates if the color filter should be inverted.
     */
    @Nullable
     public static ColorFilter getColorFilter(boolean grayscale, boolean invert) {
        if (grayscale || invert) {
            return new ColorMatrixColorFilter(getColorMatrix(grayscale, invert));
        } else {
            return null;
        }
    }

    /**
     * Returns a color matrix based on the settings of the properties that are being inputted.
     *
     * @param grayscale Indicates if the color matrix should be grayscale.
     * @param invert    Indicates if the color matrix should be inverted.
     */
    @NonNull
     public static ColorMatrix getColorMatrix(boolean grayscale, boolean invert) {
        if (grayscale && invert) {
            return getInvertGrayscaleColorMatrix();
        }
        if (invert) {
            return getInvertColorMatrix();
        }
        if (grayscale) {
            return getGrayscaleColorMatrix();
        }
        return new ColorMatrix();
    }

    public static ColorMatrix getGrayscaleColorMatrix() {
        // Weights sum to 1, so white stays white; the alpha row passes alpha through unchanged.
        // grayscaleColor uses the same weights as integer percentages.
        float[] grayscaleMatrix = {
                0.3f, 0.59f, 0.11f, 0, 0,
                0.3f, 0.59f, 0.11f, 0, 0,
                0.3f, 0.59f, 0.11f, 0, 0,
                0, 0, 0, 1, 0,
        };
        return new ColorMatrix(grayscaleMatrix);
    }

    private static ColorMatrix getInvertColorMatrix() {
        // Each channel becomes 255 minus its value; alpha is kept.
        float[] invertMatrix = {
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0,
        };
        return new ColorMatrix(invertMatrix);
    }

    private static ColorMatrix getInvertGrayscaleColorMatrix() {
        // Equals grayscale followed by inversion, since the weights sum to 1.
        float[] invertGrayscaleMatrix = {
                -0.3f, -0.59f, -0.11f, 0, 255,
                -0.3f, -0.59f, -0.11f, 0, 255,
                -0.3f, -0.59f, -0.11f, 0, 255,
                0, 0, 0, 1, 0,
        };
        return new ColorMatrix(invertGrayscaleMatrix);
    }

    // PDF rectangles are y-up, so their height is the negated RectF height.
    private static float getPdfRectHeight(RectF rect) {
        return -rect.height();
    }

     @NonNull
    public static PointF getRectCenter(@NonNull RectF rect) {
        return new PointF(rect.centerX(), rect.centerY());
    }

    /**
     * Returns grayscale color.
     *
     * @param color Color to transform to grayscale color.
     * @return An grayscale color int generated from the specified red, green and blue components.
     */
    @ColorInt
    public static int grayscaleColor(@ColorInt int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // Example: pure red (255, 0, 0) gives 255 × 30 / 100 = 76.
        int gray = (red * 30 + green * 59 + blue * 11) / 100;

        return Color.argb(Color.alpha(color), gray, gray, gray);
    }

    /**
     * Modifies a rectangle by inset with edges to reduce its size.
     *
     * @param rect         The rectangle to be modified.
     * @param edgeInsets   The edge insets of the rectangle.
     */
    public static void insetPdfRectByEdgeInsets(@NonNull RectF rect, @NonNull EdgeInsets edgeInsets) {
        rect.left += edgeInsets.left;
        // y-up: a positive top inset lowers top and a positive bottom inset raises bottom, so
        // positive insets shrink the rect on all sides.
        rect.top -= edgeInsets.top;
        rect.right -= edgeInsets.right;
        rect.bottom += edgeInsets.bottom;
    }

    /**
     * Inverts the supplied color
     *
     * @param color Color to be inverted.
     * @return An inverted color int generated from the specified red, green and blue components.
     */
    @ColorInt
    public static int invertColor(@ColorInt int color) {
        // ~color flips every bit, so each channel becomes 255 minus its value; alpha is taken from
        // the original color instead.
        return Color.argb(Color.alpha(color), Color.red(~color), Color.green(~color), Color.blue(~color));
    }

    /**
     * Each field of offset is added to the matching edge, so this only translates when left equals
     * right and top equals bottom.
     */
    public static void offsetRectBy(@NonNull RectF rect, @NonNull RectF offset) {
        rect.left += offset.left;
        rect.top += offset.top;
        rect.right += offset.right;
        rect.bottom += offset.bottom;
    }

    /**
     * This little helper method draws a given bitmap onto itself with the matching color filter.
     *
     * @param image The image to convert.
     * @param grayscale Convert the image to grayscale.
     * @param invert Invert the image.
     */
    public static void transformBitmapColor(@NonNull Bitmap image, boolean grayscale, boolean invert) {
        // Drawing onto its own canvas requires a mutable bitmap; new Canvas throws
        // IllegalStateException otherwise. With both flags false the filter is null and the pixels
        // are redrawn unchanged.
        Canvas canvas = new Canvas(image);
        Paint paint = new Paint();
        paint.setColorFilter(getColorFilter(grayscale, invert));
        canvas.drawBitmap(image, 0, 0, paint);
    }

    /**
     * Transform color which is being inputted by applying some filters to the color.
     *
     * @param color     Color to apply filters to.
     * @param grayscale If set to {@code true}, the color is filtered to grayscale.
     * @param invert    If set to {@code true}, the color is inverted.
     * @return Returns the transformed color.
     */
    @ColorInt
    public static int transformColor(@ColorInt int color, boolean grayscale, boolean invert) {
        // Inverting before grayscaling matches the inverted-grayscale matrix up to integer
        // rounding: (25500 − S) / 100 differs from 255 − S / 100 by at most 1, S being the
        // weighted sum.
        if (invert) {
            color = invertColor(color);
        }

        if (grayscale) {
            color = grayscaleColor(color);
        }

        return color;
    }

    /**
     * Takes a existing path, transforms its points with the given matrix and stores the result in co-out-path.
     *
     * @param path the existing path to transform. No changes other than reading the path are made to this path.
     * @param outPath the resulting transformed path. Should be used as a return value. It is modified within the method,
     *                please never set it on your own and avoid modifications to the path.
     * @param transform Matrix to transform the path with. Used as a read-only parameter.
     */
     public static void transformPath(@NonNull Path path, @NonNull Path outPath, @NonNull Matrix transform) {
        // Set()-call needed in order to set outPath's draw style.
        // (That's not the case for copy-constructor Path(Path src))
        outPath.set(path);
        // outPath's previous contents are replaced before the matrix is applied.
        outPath.transform(transform);
    }

    /**
     * Edges are shifted independently, as in the RectF overload.
     */
    public static void offsetRectBy(RectF rect, float left, float top, float right, float bottom) {
        rect.left += left;
        rect.top += top;
        rect.right += right;
        rect.bottom += bottom;
    }
}
