/*
 * Renders a stamp annotation that is not an image stamp into whatever bounds it is given. The
 * constructor picks a category from the stamp type and subtitle, and converts the dp sizes to
 * pixels once. Every positive bounds change then runs refresh, which builds the fill and outline
 * paths and their paints. For text stamps it also builds the fitted subject and subtitle boxes.
 * draw only replays these cached objects and skips whatever is still null, so nothing is drawn
 * before the first positive bounds.
 */
package com.pspdfkit.internal.annotations.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.internal.utilities.ColorUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Draws stamps using Android canvas.
 */
public class StampDrawable extends Drawable {
    /**
     * Font size limits, as fractions of the padded text box height, passed to the fitting step as
     * the maximum text height.
     */
    private static final float SUBJECT_FONT_SIZE_TO_HEIGHT_RATIO = 0.6666667f;
    private static final float SUBTEXT_FONT_SIZE_TO_HEIGHT_RATIO = 0.75f;
    /**
     * Sizes in dp; the constructor turns each one into pixels for the current display.
     */
    private static final float CORNER_RADIUS_DP = 6.0f;
    private static final float BORDER_WIDTH_DP = 1.0f;
    private static final float TEXT_PADDING_HORIZONTAL_DP = 6.0f;
    private static final float SUBJECT_PADDING_VERTICAL_DP = 4.0f;
    private static final float SUBTEXT_PADDING_VERTICAL_DP = 2.0f;
    private static final float SUB_TEXT_HEIGHT_DP = 26.0f;

    /**
     * Stamp types drawn as an arrow-shaped box; membership also moves the text right by a fifth of
     * the box width so it clears the arrow.
     */
    private static final Set<PredefinedStampType> SIGNATURE_STAMP_TYPES =
            new HashSet<>(Arrays.asList(
                    PredefinedStampType.INITIAL_HERE,
                    PredefinedStampType.SIGN_HERE,
                    PredefinedStampType.WITNESS));

    /**
     * Shared by every instance; getTextPaint picks bold italic for standard stamp types and bold
     * otherwise.
     */
    private static final Typeface textTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    private static final Typeface textItalicTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);

    @NonNull
    private final StampAnnotation annotation;
    @NonNull
    private final StampCategory stampCategory;
    private final float cornerRadius;
    private final float borderWidth;
    private final float textPaddingHorizontal;
    private final float subjectPaddingVertical;
    private final float subtextPaddingVertical;
    private final float subtextTextHeight;

    @NonNull
    private final DisplayMetrics displayMetrics;

    /**
     * -1 is the Drawable value for "no intrinsic size" and is returned until setIntrinsicSize is
     * called.
     */
    private int intrinsicWidth = -1, intrinsicHeight = -1;

    /**
     * Built by refresh; for the check mark and cross, both fields point to the same Path object.
     */
    @Nullable
    private Path stampFillPath, stampOutlinePath;

    /**
     * Created by refresh; the text paints and boxes stay null for the check mark and cross, which
     * makes draw skip text for them.
     */
    private Paint fillPaint, outlinePaint, subjectPaint, subtextPaint;
    private RectF subjectBoundingBox, subtextBoundingBox;

    /**
     * ACCEPTED and REJECTED are fixed vector glyphs, SIGNATURE is an arrow box, and ROUND_RECT is
     * the rounded box used for every other stamp with text.
     */
    private enum StampCategory {
        ACCEPTED,
        REJECTED,
        SIGNATURE,
        ROUND_RECT
    }

    public StampDrawable(@NonNull Context context, @NonNull StampAnnotation annotation) {
        // A stamp with neither a type nor a title is treated as an image stamp and rejected here.
        if (annotation.getStampType() == null && annotation.getTitle() == null) {
            throw new IllegalArgumentException("StampDrawable can't be used with image stamps.");
        }

        this.annotation = annotation;

        final PredefinedStampType predefinedStampType = PredefinedStampType.fromStampType(annotation.getStampType());

        // "Accepted" and "Rejected" stamps without subtitles are drawn as a check mark or a cross.
        if (predefinedStampType == PredefinedStampType.ACCEPTED && annotation.getSubtitle() == null) {
            stampCategory = StampCategory.ACCEPTED;
        } else if (predefinedStampType == PredefinedStampType.REJECTED && annotation.getSubtitle() == null) {
            stampCategory = StampCategory.REJECTED;
        } else if (SIGNATURE_STAMP_TYPES.contains(predefinedStampType)) {
            stampCategory = StampCategory.SIGNATURE;
        } else {
            stampCategory = StampCategory.ROUND_RECT;
        }

        // Pixel sizes are computed once here, so a later density change does not affect this
        // instance.
        cornerRadius = ViewUtils.dpToPx(context, CORNER_RADIUS_DP);
        borderWidth = ViewUtils.dpToPx(context, BORDER_WIDTH_DP);
        textPaddingHorizontal = ViewUtils.dpToPx(context, TEXT_PADDING_HORIZONTAL_DP);
        subjectPaddingVertical = ViewUtils.dpToPx(context, SUBJECT_PADDING_VERTICAL_DP);
        subtextPaddingVertical = ViewUtils.dpToPx(context, SUBTEXT_PADDING_VERTICAL_DP);
        // Kept for the px/pt conversions done when fitting text.
        displayMetrics = context.getResources().getDisplayMetrics();
        subtextTextHeight = ViewUtils.dpToPx(context, SUB_TEXT_HEIGHT_DP);
    }

    @NonNull
    private Paint getFillPaint(@ColorInt int color) {
        // A fresh paint on each call, so the fill and outline paints never share state.
        Paint paint = new Paint();
        paint.setStyle(Style.FILL);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    @NonNull
    private Paint getTextPaint(@ColorInt int color, boolean isStandardAnnotation) {
        Paint paint = new Paint();
        paint.setTypeface(isStandardAnnotation ? textItalicTypeface : textTypeface);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    /**
     * Builds the box shape and its paints, then lays out the text inside it; reached only for
     * SIGNATURE and ROUND_RECT stamps.
     */
    private void prepareGenericStamp() {
        final boolean isSignature = stampCategory == StampCategory.SIGNATURE;

        final int color = StampDrawableUtils.getStampColor(annotation);
        // The fill uses the stamp color lightened by half and the outline uses the full color; the
        // outline path is a ring, so a fill paint draws it.
        final int lightenedColor = ColorUtils.lightenColor(color, 0.50f);

        // Set up the paints.
        fillPaint = getFillPaint(lightenedColor);
        outlinePaint = getFillPaint(color);

        // The shape uses the full bounds; the text layout below starts from this same rectangle
        // inset by half the border width.
        final RectF boundingBox = new RectF(getBounds());
        if (isSignature) {
            setSignatureArrowRectPath(boundingBox, cornerRadius, cornerRadius, borderWidth);
        } else {
            setRoundedRectPath(boundingBox, cornerRadius, cornerRadius, borderWidth);
        }

        // Calculate the bounds of the text.
        boundingBox.inset(borderWidth / 2, borderWidth / 2);
        prepareGenericStampText(boundingBox);
    }

    /**
     * Splits the box into a subject area and an optional subtitle strip at the bottom, then fits a
     * text size into each. centerText then shrinks each box, so draw can use its left and bottom
     * as the text origin and baseline.
     */
    private void prepareGenericStampText(@NonNull RectF boundingBox) {
        final boolean isSignature = stampCategory == StampCategory.SIGNATURE;

        // Set up the paints.
        final int color = StampDrawableUtils.getStampColor(annotation);

        final String subject = StampDrawableUtils.getStampTitle(annotation);
        final String subtext = annotation.getSubtitle();

        // Calculate the maximum space the subject text can use inside the stamp rectangle.
        subjectBoundingBox = new RectF(boundingBox);
        if (isSignature) {
            // A fifth of the width matches the arrow width used by getSignatureRectPath, which
            // keeps the text out of the arrow.
            subjectBoundingBox.left += boundingBox.width() / 5;
        }

        subtextBoundingBox = new RectF(boundingBox);
        if (isSignature) {
            subtextBoundingBox.left += boundingBox.width() / 5;
        }

        // Check if there's subtext to draw too.
        if (subtext != null) {
            // Define a fixed height for the subtext box, do not allow it to grow beyond 1/2 the height of the bounding box.
            final float height = Math.min(boundingBox.height() / 2.0f, subtextTextHeight);
            // Example: an 80 px tall box with a 52 px subtext height (26 dp at density 2) gives
            // min(40, 52) = 40, so the subject loses its bottom 40 px and the subtitle strip takes
            // exactly those 40 px.
            subjectBoundingBox.bottom -= height;
            subtextBoundingBox.top = subtextBoundingBox.bottom - height;

            // Set up the paint.
            subtextBoundingBox.inset(textPaddingHorizontal, subtextPaddingVertical);
            subtextPaint = getTextPaint(color, false);
            // The font height may use at most 75% of the padded strip height, and the strip width
            // also bounds the fitted size.
            final float size = StampDrawableUtils.calculateFittedTextSize(subtext, subtextPaint, subtextBoundingBox.width(), subtextBoundingBox.height() *
                    SUBTEXT_FONT_SIZE_TO_HEIGHT_RATIO, displayMetrics);
            subtextPaint.setTextSize(size);
            StampDrawableUtils.centerText(subtext, subtextBoundingBox, subtextPaint);
        }

        // Set up the paint.
        subjectBoundingBox.inset(textPaddingHorizontal, subjectPaddingVertical);
        // Standard stamp types get the bold italic face.
        subjectPaint = getTextPaint(color, annotation.getStampType() != null && annotation.getStampType().isStandard());
        final float size = StampDrawableUtils.calculateFittedTextSize(subject, subjectPaint, subjectBoundingBox.width(), subjectBoundingBox.height() *
                SUBJECT_FONT_SIZE_TO_HEIGHT_RATIO, displayMetrics);
        subjectPaint.setTextSize(size);
        if (subtext != null) {
            // Make space for the subtext by shrinking our own text box.
            subjectBoundingBox.bottom = subtextBoundingBox.top - subjectPaddingVertical;
        }
        StampDrawableUtils.centerText(subject, subjectBoundingBox, subjectPaint);
    }

    /**
     * Rebuilds all cached geometry for the current bounds and requests a redraw; with zero width
     * or height it does nothing and keeps the previous geometry.
     */
    private void refresh() {
        if (getBounds().width() > 0 && getBounds().height() > 0) {
            switch (stampCategory) {
                // The glyph stamps always use the fixed green or red here and ignore the
                // annotation color.
                case ACCEPTED:
                    setStampPath(StampDrawableUtils.getAcceptedStampPath(),
                            StampDrawableUtils.DEFAULT_COLOR_GREEN);
                    break;
                case REJECTED:
                    setStampPath(StampDrawableUtils.getRejectedStampPath(),
                            StampDrawableUtils.DEFAULT_COLOR_RED);
                    break;
                default:
                    prepareGenericStamp();
            }
            invalidateSelf();
        }
    }

    /**
     * The outline is built as two round rects with even-odd fill, so filling it paints only the
     * band of lineWidth between them.
     */
    private void setRoundedRectPath(@NonNull RectF bounds, float rx, float ry, float lineWidth) {
        stampFillPath = new Path();

        // Fill slightly bigger than the outline.
        stampFillPath.addRoundRect(bounds, rx + lineWidth / 3, ry + lineWidth / 3, Path.Direction.CW);
        stampFillPath.setFillType(Path.FillType.EVEN_ODD);

        stampOutlinePath = new Path();
        stampOutlinePath.addRoundRect(bounds, rx, ry, Path.Direction.CW);
        stampOutlinePath.setFillType(Path.FillType.EVEN_ODD);
        final RectF innerBounds = new RectF(bounds);
        innerBounds.inset(lineWidth, lineWidth);
        // If the border would use up the whole box, no inner rect is added and the outline fills
        // the entire rectangle; with 6 px outer radii and a 1 px border, the inner radii are 5 px.
        if (innerBounds.width() > 0 && innerBounds.height() > 0) {
            stampOutlinePath.addRoundRect(innerBounds, rx - lineWidth, ry - lineWidth, Path.Direction.CW);
        }
    }

    private void setSignatureArrowRectPath(@NonNull RectF rect, float rx, float ry, float lineWidth) {
        // A line width of 0 makes the utility return the solid arrow shape for the fill; the
        // second call returns the border band.
        stampFillPath = StampDrawableUtils.getSignatureRectPath(rect, rx + lineWidth / 3, ry + lineWidth / 3, 0);
        stampOutlinePath = StampDrawableUtils.getSignatureRectPath(rect, rx, ry, lineWidth);
    }

    /**
     * Scales a glyph defined in a 100 x 100 unit box, with y pointing up, onto the current bounds.
     */
    private void setStampPath(@NonNull Path path, @ColorInt int color) {
        // Both fields share one Path, so the single transform below moves the fill and the outline
        // together.
        stampFillPath = stampOutlinePath = path;

        // Adjust the path to be sized as the measured size of the view.
        final int w = getBounds().width();
        final int h = getBounds().height();
        final float scaleX = w / 100.0f;
        final float scaleY = h / 100.0f;

        // Scale the stroke width along with the path.
        final float lineAdjust = Math.max(scaleX, scaleY);

        final Matrix matrix = new Matrix();
        // Flipping y and then shifting by h maps unit y 0 to the bottom edge. Example with 200 x
        // 100 bounds: (30.7, 6.52) becomes (61.4, 93.48), and the stroke width is 2 × max(2, 1) =
        // 4 px.
        matrix.setScale(scaleX, -scaleY);
        matrix.postTranslate(0, h);
        stampFillPath.transform(matrix);

        // Set up the paints.
        fillPaint = new Paint();
        fillPaint.setStyle(Style.FILL);
        fillPaint.setColor(ColorUtils.lightenColor(color, 0.35f));
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        outlinePaint = new Paint();
        outlinePaint.setStyle(Style.STROKE);
        outlinePaint.setStrokeWidth(2 * lineAdjust);
        outlinePaint.setColor(color);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Order matters: fill first, outline on top, then text; each step is skipped while its
        // data is unset.
        if (stampFillPath != null && fillPaint != null) {
            canvas.drawPath(stampFillPath, fillPaint);
        }
        if (stampOutlinePath != null && outlinePaint != null) {
            canvas.drawPath(stampOutlinePath, outlinePaint);
        }
        if (subjectPaint != null && subjectBoundingBox != null) {
            // The title is recomputed on each frame; centerText has already shrunk the box, so its
            // left and bottom act as the text start and baseline.
            canvas.drawText(StampDrawableUtils.getStampTitle(annotation), subjectBoundingBox.left, subjectBoundingBox.bottom, subjectPaint);
        }
        if (subtextPaint != null && subtextBoundingBox != null && annotation.getSubtitle() != null) {
            canvas.drawText(annotation.getSubtitle(), subtextBoundingBox.left, subtextBoundingBox.bottom, subtextPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Not supported.
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Not supported.
    }

    @Override
    public int getOpacity() {
        // Translucent, because the shapes do not cover the whole bounds.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // refresh checks the size again; both checks keep empty bounds from producing geometry.
        if (bounds.width() > 0 && bounds.height() > 0) {
            refresh();
        }
    }

    /**
     * Only sets the values reported to layout; it does not change the bounds or trigger a refresh.
     */
    public void setIntrinsicSize(int width, int height) {
        intrinsicWidth = width;
        intrinsicHeight = height;
    }
}
