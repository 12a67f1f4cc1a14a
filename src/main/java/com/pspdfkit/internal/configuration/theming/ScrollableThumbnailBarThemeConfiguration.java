/*
 * Reads the border colors, thumbnail size, margin, selection border width and aspect-ratio flag
 * for the scrolling thumbnail bar from the theme in one styled-attribute lookup. Values come from
 * the style the theme attribute names, or from the default style, and otherwise from library
 * resources or the platform black color. The fields are public and mutable after construction.
 */
package com.pspdfkit.internal.configuration.theming;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

/**
 * Theme configuration for the scrolling thumbnail view.
 */
public class ScrollableThumbnailBarThemeConfiguration {

    /**
     * The styleable array, theme attribute and default style form the single set the constructor
     * passes to the lookup.
     */
    private static final int[] ATTRS = R.styleable.pspdf__ScrollableThumbnailBar;
    private static final int DEF_STYLE_ATTR = R.attr.pspdf__scrollableThumbnailBarStyle;
    private static final int DEF_STYLE_RES = R.style.PSPDFKit_ScrollableThumbnailBar;

    @ColorInt public int borderColor;
    @ColorInt public int selectedBorderColor;
    /**
     * The range annotation states the expected minimum; the value itself is whatever the style or
     * dimension resource yields.
     */
    @IntRange(from = 1) public int thumbnailWidth;
    @IntRange(from = 1) public int thumbnailHeight;

    public int thumbnailMargin;

    public int selectionBorderWidth;

    public boolean usePageAspectRatio;

    public ScrollableThumbnailBarThemeConfiguration(@NonNull final Context context) {
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(null, ATTRS, DEF_STYLE_ATTR, DEF_STYLE_RES);
        // The fallback is the platform's black color rather than a library color.
        borderColor = styledAttributes.getColor(R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailBorderColor,
                ContextCompat.getColor(context, android.R.color.black));
        selectedBorderColor = styledAttributes.getColor(R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailSelectedBorderColor,
                ContextCompat.getColor(context, R.color.pspdf__color));
        thumbnailWidth = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailWidth,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__scrollable_thumbnail_width));
        thumbnailHeight = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailHeight,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__scrollable_thumbnail_height));
        // Defaults to true when the style does not set the flag, so thumbnails follow the page
        // aspect ratio unless a theme turns it off.
        usePageAspectRatio = styledAttributes.getBoolean(R.styleable.pspdf__ScrollableThumbnailBar_pspdf__usePageAspectRatio, true);
        thumbnailMargin = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailMargin,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__thumbnail_margin));
        selectionBorderWidth = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailSelectionBorderWidth,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__thumbnail_selection_border_width));
        // Recycled only after the last read.
        styledAttributes.recycle();
    }
}
