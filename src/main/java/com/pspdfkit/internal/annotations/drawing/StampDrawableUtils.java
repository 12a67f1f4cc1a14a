/*
 * Supplies shapes, colors, titles and text sizing for StampDrawable. The glyph paths come back as
 * new Path objects in a 100-unit box for the caller to scale. The signature arrow box is built
 * directly in pixel bounds, either solid or as a border band. Colors come from the annotation or a
 * per-type default map. The text helpers fit a font size in points, then shrink a box around the
 * measured text so its left and bottom serve as the drawing origin.
 */
package com.pspdfkit.internal.annotations.drawing;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TextDrawingUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StampDrawableUtils {

    /**
     * Defines default color for accepted and approved stamps.
     */
    @ColorInt
    public static final int DEFAULT_COLOR_GREEN = 0xFF35581A;
    /**
     * Defines default color for rejected and not approved stamps.
     */
    @ColorInt
    public static final int DEFAULT_COLOR_RED = 0xFF7A000E;
    /**
     * Defines default color for witness stamps.
     */
    @ColorInt
    public static final int DEFAULT_COLOR_YELLOW = 0xFFC9A043;

    /**
     * Defines default color for sign here stamps.
     */
    @ColorInt
    public static final int DEFAULT_COLOR_DARK_RED = 0xFF58000A;

    /**
     * Defines default color for initial here stamps.
     */
    @ColorInt
    public static final int DEFAULT_COLOR_VIOLET = 0xFF32246D;

    /**
     * Defines default color for stamps without a predefined default color.
     */
    @ColorInt
    public static final int DEFAULT_COLOR_BLUE = 0xFF141B4F;

    /**
     * Filled once in the static block and only read afterwards; any type not in it, including a
     * null type, falls back to DEFAULT_COLOR_BLUE in getStampColor.
     */
    private static final Map<PredefinedStampType, Integer> DEFAULT_COLOR_MAP = new HashMap<>();

    static {
        DEFAULT_COLOR_MAP.put(PredefinedStampType.APPROVED, DEFAULT_COLOR_GREEN);
        DEFAULT_COLOR_MAP.put(PredefinedStampType.COMPLETED, DEFAULT_COLOR_GREEN);
        DEFAULT_COLOR_MAP.put(PredefinedStampType.FINAL, DEFAULT_COLOR_GREEN);
        DEFAULT_COLOR_MAP.put(PredefinedStampType.VOID, DEFAULT_COLOR_RED);
        DEFAULT_COLOR_MAP.put(PredefinedStampType.NOT_APPROVED, DEFAULT_COLOR_RED);
        DEFAULT_COLOR_MAP.put(PredefinedStampType.INITIAL_HERE, DEFAULT_COLOR_VIOLET);
        DEFAULT_COLOR_MAP.put(PredefinedStampType.SIGN_HERE, DEFAULT_COLOR_DARK_RED);
        DEFAULT_COLOR_MAP.put(PredefinedStampType.WITNESS, DEFAULT_COLOR_YELLOW);

        DEFAULT_COLOR_MAP.put(PredefinedStampType.ACCEPTED, DEFAULT_COLOR_GREEN);
        DEFAULT_COLOR_MAP.put(PredefinedStampType.REJECTED, DEFAULT_COLOR_RED);
        DEFAULT_COLOR_MAP.put(PredefinedStampType.CUSTOM, Color.rgb(66, 66, 66));
    }

    /**
     * Coordinates lie in a 0–100 box with y pointing up, and StampDrawable flips and scales them.
     * A new Path on each call matters because the caller transforms it in place.
     */
    @NonNull
    static Path getAcceptedStampPath() {
        Path path = new Path();
        path.moveTo(15.51f, 50.08f);
        path.lineTo(5.5f, 43.47f);
        path.lineTo(30.7f, 6.52f);
        path.lineTo(60.07f, 45.67f);
        path.lineTo(95.49f, 84.17f);
        path.lineTo(78.69f, 93.38f);
        path.lineTo(30.7f, 32.84f);
        path.lineTo(21.1f, 56.53f);
        path.close();

        return path;
    }

    @NonNull
    static Path getRejectedStampPath() {
        Path path = new Path();
        path.moveTo(6.5f, 20.01f);
        path.lineTo(37.21f, 49.5f);
        path.lineTo(6.5f, 80.21f);
        path.lineTo(18.79f, 92.5f);
        path.lineTo(49.5f, 61.79f);
        path.lineTo(80.21f, 92.5f);
        path.lineTo(92.5f, 80.21f);
        path.lineTo(61.79f, 49.5f);
        path.lineTo(92.5f, 20.01f);
        path.lineTo(80.21f, 6.5f);
        path.lineTo(49.5f, 37.21f);
        path.lineTo(18.79f, 6.5f);
        path.close();

        return path;
    }

    @NonNull
    static Path getSignatureRectPath(@NonNull RectF bounds, float rx, float ry, float lineWidth) {
        final float left = bounds.left;
        final float top = bounds.top;
        final float right = bounds.right;
        final float bottom = bounds.bottom;

        // The radii are clamped to half the width and half the height, so the corner curves cannot
        // overlap.
        rx = MathUtils.clamp(rx, 0, (right - left) / 2.0f);
        ry = MathUtils.clamp(ry, 0, (bottom - top) / 2.0f);

        final float height = bounds.height();

        // The arrow depth is a fifth of the width, the same fraction StampDrawable uses to shift
        // the text.
        final float arrowWidth = bounds.width() / 5;
        final float midY = bounds.top + (height / 2.0f);

        final Path path = new Path();
        path.setFillType(FillType.WINDING);

        // With zero line width the result is one closed solid shape: the arrow point at the left
        // middle, slanted edges to the box, and quadratic corners on the right.
        if (lineWidth == 0) {
            path.moveTo(left, midY);
            path.lineTo(left + arrowWidth, top);
            path.lineTo(right - rx, top);
            path.rQuadTo(rx, 0, rx, ry);
            path.lineTo(right, bottom - ry);
            path.rQuadTo(0, ry, -rx, ry);
            path.lineTo(left + arrowWidth, bottom);
            path.lineTo(left, midY);
            path.close();
        } else {
            final Path arrowPath = new Path();

            // The slanted arrow edges get a horizontal thickness of lineWidth times √2; for
            // example, lineWidth 2 gives about 2.83.
            final float arrowLineWidth = (float) (lineWidth * Math.sqrt(2));

            arrowPath.moveTo(left, midY);
            arrowPath.lineTo(left + arrowWidth, top);
            arrowPath.lineTo(left + arrowWidth + arrowLineWidth, top);
            arrowPath.lineTo(left + arrowLineWidth, midY);
            arrowPath.lineTo(left + arrowWidth + arrowLineWidth, bottom);
            arrowPath.lineTo(left + arrowWidth, bottom);
            arrowPath.lineTo(left, midY);
            arrowPath.close();

            // Traces the outer edge clockwise and the inner edge back at lineWidth inside, so the
            // band is open only where it meets the arrow.
            final Path rectPath = new Path();
            rectPath.moveTo(left + arrowWidth, top);
            rectPath.lineTo(right - rx, top);
            rectPath.rQuadTo(rx, 0, rx, ry);
            rectPath.lineTo(right, bottom - ry);
            rectPath.rQuadTo(0, ry, -rx, ry);
            rectPath.lineTo(left + arrowWidth, bottom);
            rectPath.lineTo(left + arrowWidth, bottom - lineWidth);
            // right - lineWidth - (rx - lineWidth) reduces to right - rx, and the inner corners
            // use radius rx - lineWidth; for example, 12 and 2 give 10.
            rectPath.lineTo(right - lineWidth - (rx - lineWidth), bottom - lineWidth);
            rectPath.rQuadTo(rx - lineWidth, 0, rx - lineWidth, -ry + lineWidth);
            rectPath.lineTo(right - lineWidth, top + lineWidth + (ry - lineWidth));
            rectPath.rQuadTo(0, -ry + lineWidth, -rx + lineWidth, -ry + lineWidth);
            rectPath.lineTo(left + arrowWidth, top + lineWidth);
            rectPath.lineTo(left + arrowWidth, top);
            rectPath.close();

            // Both pieces stay separate closed contours in one WINDING path.
            path.addPath(arrowPath);
            path.addPath(rectPath);
        }

        return path;
    }

    @ColorInt
    public static int getStampColor(@NonNull StampAnnotation annotation) {
        // Any non-transparent annotation color wins; only a fully transparent value (0) selects a
        // default.
        if (annotation.getColor() != Color.TRANSPARENT) {
            return annotation.getColor();
        } else {
            PredefinedStampType type = PredefinedStampType.fromStampType(annotation.getStampType());
            if (DEFAULT_COLOR_MAP.containsKey(type)) {
                return DEFAULT_COLOR_MAP.get(type);
            } else {
                // Types without a default color fall back to blue.
                return DEFAULT_COLOR_BLUE;
            }
        }
    }

    @NonNull
    static String getStampTitle(@NonNull StampAnnotation annotation) {
        // Uses a non-empty title first, then the stamp type name, else an empty string; the result
        // is uppercased in the default locale.
        String title = "";
        if (annotation.getTitle() != null && !annotation.getTitle().isEmpty()) {
            title = annotation.getTitle();
        } else if (annotation.getStampType() != null) {
            title = annotation.getStampType().getName();
        }
        return title.toUpperCase(Locale.getDefault());
    }

    static float calculateFittedTextSize(@NonNull String text, @NonNull Paint paint, float maxWidth, float maxHeight, @NonNull DisplayMetrics
            displayMetrics) {
        // The limits go in as points (px / density) and the result comes back in pixels. At
        // density 2, a 200 px width becomes 100 pt, and a fitted 12 pt returns as 24 px.
        return ptToPx(displayMetrics, TextDrawingUtils.calculateFittedTextSize(text, paint, pxToPt(displayMetrics, maxWidth), pxToPt(displayMetrics, maxHeight), false, false));
    }

    private static float ptToPx(@NonNull DisplayMetrics displayMetrics, float pt) {
        return pt * displayMetrics.density;
    }

    private static float pxToPt(@NonNull DisplayMetrics displayMetrics, float px) {
        return px / displayMetrics.density;
    }

    static void centerText(@NonNull String text, @NonNull RectF boundingBox, @NonNull Paint paint) {
        final Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Insets are truncated to whole pixels and never negative, so text larger than the box
        // leaves that side unchanged. For example, a 100 px wide box with 60 px text moves each
        // side in by 20 px.
        boundingBox.inset((int) Math.max(0, (boundingBox.width() - textBounds.width()) / 2.0f), (int) Math.max(0, (boundingBox.height() - textBounds.height()) /
                2.0f));
    }
}
