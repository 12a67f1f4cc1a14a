/*
 * Collects the colors, border width, paddings and corner radius settings used to highlight link
 * annotations, read once from the theme when the object is built. One styled-attribute lookup
 * fills every field: the theme's link highlighter style attribute is consulted first, then the
 * default style, then a library color or dimension. Unlike the final-field configurations, these
 * fields are public and mutable, so callers can overwrite them after construction.
 */
package com.pspdfkit.internal.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public final class LinkAnnotationHighlighterThemeConfiguration {

    /**
     * This is the only fallback that is a plain constant rather than a resource, so it does not
     * change with screen density or device configuration.
     */
    private static final float DEFAULT_CORNER_RADIUS_TO_HEIGHT_RATIO = 0.1f;

    public int highlightedBackgroundColor;
    public int highlightedBorderColor;
    public int highlightedBorderWidth;
    public int highlightedLinkAnnotationPadding;
    public int highlightedLinkAnnotationAnimationPadding;
    public int highlightedRectangleMinCornerRadius;
    public int highlightedRectangleMaxCornerRadius;
    public float highlightedRectangleCornerRadiusToHeightRatio;

    /**
     * Fallback colors and dimensions are looked up eagerly for each read, so every referenced
     * resource must exist even when the style sets the value.
     */
    public LinkAnnotationHighlighterThemeConfiguration(@NonNull final Context context) {
        Resources resources = context.getResources();

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                null, R.styleable.pspdf__LinkAnnotationHighlighter, R.attr.pspdf__linkAnnotationHighlighterStyle,
                R.style.PSPDFKit_LinkAnnotationHighlighter);
        highlightedBackgroundColor = styledAttributes.getColor(R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedBackgroundColor,
                ContextCompat.getColor(context, R.color.pspdf__color_highlight));
        highlightedBorderColor = styledAttributes.getColor(R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedBorderColor,
                ContextCompat.getColor(context, R.color.pspdf__border_color_highlight));
        // Border width uses the size read, which rounds and keeps a nonzero width at least one
        // pixel; the paddings and corner radii below use offset reads, which truncate.
        highlightedBorderWidth = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedBorderWidth,
                resources.getDimensionPixelSize(R.dimen.pspdf__highlighted_border_width));
        highlightedLinkAnnotationPadding = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedLinkAnnotationPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__highlighted_link_annotation_padding));
        highlightedLinkAnnotationAnimationPadding = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedLinkAnnotationAnimationPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__highlighted_link_annotation_animation_padding));
        // The ratio is a unitless float, unlike the pixel values around it; when the style omits
        // it, 0.1f applies.
        highlightedRectangleCornerRadiusToHeightRatio = styledAttributes.getFloat(R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedRectangleCornerRadiusToHeightRatio,
                DEFAULT_CORNER_RADIUS_TO_HEIGHT_RATIO);
        // Minimum and maximum radius are read independently, each with its own fallback dimension.
        highlightedRectangleMinCornerRadius = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedRectangleMinCornerRadius,
                resources.getDimensionPixelOffset(R.dimen.pspdf__highlighted_rectangle_min_corner_radius));
        highlightedRectangleMaxCornerRadius = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__LinkAnnotationHighlighter_pspdf__highlightedRectangleMaxCornerRadius,
                resources.getDimensionPixelOffset(R.dimen.pspdf__highlighted_rectangle_max_corner_radius));

        // Recycled after the last read; the typed array must not be touched after this.
        styledAttributes.recycle();
    }
}
