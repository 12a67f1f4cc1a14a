/*
 * Gathers the colors, border width, paddings and corner radius settings used to draw search result
 * highlights, read once from the theme at construction. One styled-attribute lookup fills every
 * field from the theme's search result highlighter style, then the default style, then a library
 * color or dimension. Its fallback background and border colors are the same library colors the
 * link highlighter uses, so the two look alike unless a theme styles them apart. The fields are
 * public and mutable.
 */
package com.pspdfkit.internal.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public final class SearchResultHighlighterThemeConfiguration {

    /**
     * A plain constant fallback, so the ratio does not vary with density or configuration.
     */
    private static final float DEFAULT_CORNER_RADIUS_TO_HEIGHT_RATIO = 0.1f;

    public int searchResultBackgroundColor;
    public int searchResultBorderColor;
    public float searchResultCornerRadiusToHeightRatio;
    public int searchResultMinCornerRadius;
    public int searchResultMaxCornerRadius;
    public int searchResultBorderWidth;
    public int searchResultPadding;
    public int searchResultAnnotationPadding;
    public int searchResultAnimationPadding;

    public SearchResultHighlighterThemeConfiguration(@NonNull final Context context) {
        Resources resources = context.getResources();

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                null, R.styleable.pspdf__SearchResultHighlighter, R.attr.pspdf__searchResultHighlighterStyle, R.style.PSPDFKit_SearchResultHighlighter);

        searchResultBackgroundColor = styledAttributes.getColor(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultBackgroundColor,
                ContextCompat.getColor(context, R.color.pspdf__color_highlight));
        searchResultBorderColor = styledAttributes.getColor(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultBorderColor,
                ContextCompat.getColor(context, R.color.pspdf__border_color_highlight));
        // Border width uses the size read, which rounds and keeps a nonzero width at least one
        // pixel; the paddings and radii below use offset reads, which truncate.
        searchResultBorderWidth = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultBorderWidth,
                resources.getDimensionPixelSize(R.dimen.pspdf__search_result_border_width));
        searchResultPadding = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_padding));
        searchResultAnnotationPadding = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultAnnotationPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_annotation_padding));
        searchResultAnimationPadding = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultAnimationPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_animation_padding));
        // Unitless float read, unlike the pixel values around it; 0.1f applies when the style
        // omits it.
        searchResultCornerRadiusToHeightRatio = styledAttributes.getFloat(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultCornerRadiusToHeightRatio,
                DEFAULT_CORNER_RADIUS_TO_HEIGHT_RATIO);
        // Minimum and maximum radius come from separate attributes, each with its own fallback
        // dimension.
        searchResultMinCornerRadius = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultCornerRadiusMin,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_min_corner_radius));
        searchResultMaxCornerRadius = styledAttributes.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultCornerRadiusMax,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_max_corner_radius));

        // Recycled after the last read; the array must not be used afterwards.
        styledAttributes.recycle();
    }
}
