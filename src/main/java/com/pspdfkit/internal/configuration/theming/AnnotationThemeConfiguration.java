/*
 * Resolves selection and link appearance values for annotations from the current theme once, at
 * construction, into public final fields that other code reads directly. Two styled-attribute
 * lookups run in turn: the first against the annotation selection styleable for borders, handles,
 * drawables, padding and guide lines, the second against the annotation styleable for the link
 * colors. In each lookup a value set by the theme's style wins; otherwise a library color or
 * dimension, or -1 for drawables, is used. Because every field is final, picking up a different
 * theme needs a new instance.
 */
package com.pspdfkit.internal.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public class AnnotationThemeConfiguration {

    @ColorInt public final int selectionBorderColor;
    public final int selectionBorderWidth;
    @ColorInt public final int selectionScaleHandleColor;
    @ColorInt public final int selectionEditHandleColor;
    @DrawableRes public final int topLeftScaleHandleDrawable;
    @DrawableRes public final int topCenterScaleHandleDrawable;
    @DrawableRes public final int topRightScaleHandleDrawable;
    @DrawableRes public final int centerLeftScaleHandleDrawable;
    @DrawableRes public final int centerRightScaleHandleDrawable;
    @DrawableRes public final int bottomLeftScaleHandleDrawable;
    @DrawableRes public final int bottomCenterScaleHandleDrawable;
    @DrawableRes public final int bottomRightScaleHandleDrawable;
    @DrawableRes public final int rotationHandleDrawable;
    @DrawableRes public final int backgroundDrawable;
    public final int selectionPadding;
    @IntRange(from = 0) public final int guideLineWidth;
    @ColorInt public final int guideLineColor;
    @IntRange(from = 0) public final int guideLineIncrease;
    @ColorInt public final int linkAnnotationBackgroundColor;
    @ColorInt public final int linkAnnotationBorderColor;
    @ColorInt public final int linkAnnotationHighlightBackgroundColor;
    @ColorInt public final int linkAnnotationHighlightBorderColor;

    /**
     * The context's theme decides which style is read, and the fallback dimensions are resolved
     * through the same context's resources, so pixel values follow its density. Each fallback
     * color and dimension is looked up before its typed-array read runs, even when the style
     * supplies the value, so every referenced resource has to exist or construction throws.
     */
    public AnnotationThemeConfiguration(@NonNull final Context context) {
        Resources resources = context.getResources();

        // With a null attribute set, values come only from the style named by the theme attribute,
        // or from the default style resource when the theme does not set that attribute.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(null,
                R.styleable.pspdf__AnnotationSelection, R.attr.pspdf__annotationSelectionStyle, R.style.PSPDFKit_AnnotationSelection);
        selectionBorderColor = styledAttributes.getColor(R.styleable.pspdf__AnnotationSelection_pspdf__borderColor, ContextCompat.getColor(context, R.color.pspdf__annotation_selection_border));
        selectionBorderWidth = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__AnnotationSelection_pspdf__borderWidth, resources.getDimensionPixelSize(R.dimen.pspdf__annotation_selection_border_width));
        selectionScaleHandleColor = styledAttributes.getColor(R.styleable.pspdf__AnnotationSelection_pspdf__scaleHandleColor, ContextCompat.getColor(context, R.color.pspdf__annotation_selection_scalehandle));
        // A drawable left unset by the style stays -1 rather than falling back to a library
        // drawable; the same holds for the other handle, rotation and background drawables below.
        topLeftScaleHandleDrawable = styledAttributes.getResourceId(R.styleable.pspdf__AnnotationSelection_pspdf__topLeftScaleHandleDrawable, -1);
        topCenterScaleHandleDrawable = styledAttributes.getResourceId(R.styleable.pspdf__AnnotationSelection_pspdf__topCenterScaleHandleDrawable, -1);
        topRightScaleHandleDrawable = styledAttributes.getResourceId(R.styleable.pspdf__AnnotationSelection_pspdf__topRightScaleHandleDrawable, -1);
        centerLeftScaleHandleDrawable = styledAttributes.getResourceId(R.styleable.pspdf__AnnotationSelection_pspdf__centerLeftScaleHandleDrawable, -1);
        centerRightScaleHandleDrawable = styledAttributes.getResourceId(R.styleable.pspdf__AnnotationSelection_pspdf__centerRightScaleHandleDrawable, -1);
        bottomLeftScaleHandleDrawable = styledAttributes.getResourceId(R.styleable.pspdf__AnnotationSelection_pspdf__bottomLeftScaleHandleDrawable, -1);
        bottomCenterScaleHandleDrawable = styledAttributes.getResourceId(R.styleable.pspdf__AnnotationSelection_pspdf__bottomCenterScaleHandleDrawable, -1);
        bottomRightScaleHandleDrawable = styledAttributes.getResourceId(R.styleable.pspdf__AnnotationSelection_pspdf__bottomRightScaleHandleDrawable, -1);
        rotationHandleDrawable = styledAttributes.getResourceId(R.styleable.pspdf__AnnotationSelection_pspdf__rotationHandleDrawable, -1);
        backgroundDrawable = styledAttributes.getResourceId(R.styleable.pspdf__AnnotationSelection_pspdf__backgroundDrawable, -1);
        selectionEditHandleColor = styledAttributes.getColor(R.styleable.pspdf__AnnotationSelection_pspdf__editHandleColor, ContextCompat.getColor(context, R.color.pspdf__annotation_selection_edithandle));
        // The offset read truncates to whole pixels, while the size reads above round and keep any
        // nonzero dimension at least one pixel.
        selectionPadding = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__AnnotationSelection_pspdf__padding, resources.getDimensionPixelOffset(R.dimen.pspdf__annotation_selection_padding));
        guideLineWidth = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__AnnotationSelection_pspdf__guideLineWidth, resources.getDimensionPixelSize(R.dimen.pspdf__annotation_selection_guide_line_width));
        guideLineColor = styledAttributes.getColor(R.styleable.pspdf__AnnotationSelection_pspdf__guideLineColor, ContextCompat.getColor(context, R.color.pspdf__annotation_selection_guide_line_color));
        // The style value is read as an offset, which truncates, while its fallback is read as a
        // size, which rounds, so the two paths can differ by a pixel for fractional dimensions.
        guideLineIncrease = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__AnnotationSelection_pspdf__guideLineIncrease, resources.getDimensionPixelSize(R.dimen.pspdf__annotation_selection_guide_line_increase));
        // Recycling hands the array back to the system; it has to follow the last read, and the
        // variable is then reassigned to a fresh array rather than reused.
        styledAttributes.recycle();

        // This lookup uses its own style attribute and default style, so link colors can be themed
        // separately from the selection values above.
        styledAttributes = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__Annotation, R.attr.pspdf__annotationStyle, R.style.PSPDFKit_Annotation);
        linkAnnotationBackgroundColor = styledAttributes.getColor(R.styleable.pspdf__Annotation_pspdf__linkAnnotationBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_link_annotation_background));
        linkAnnotationBorderColor = styledAttributes.getColor(R.styleable.pspdf__Annotation_pspdf__linkAnnotationBorderColor, ContextCompat.getColor(context, R.color.pspdf__color_link_annotation_border));
        linkAnnotationHighlightBackgroundColor = styledAttributes.getColor(R.styleable.pspdf__Annotation_pspdf__linkAnnotationHighlightBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_link_annotation_highlight_background));
        linkAnnotationHighlightBorderColor = styledAttributes.getColor(R.styleable.pspdf__Annotation_pspdf__linkAnnotationHighlightBorderColor, ContextCompat.getColor(context, R.color.pspdf__color_link_annotation_highlight_border));
        styledAttributes.recycle();
    }
}
