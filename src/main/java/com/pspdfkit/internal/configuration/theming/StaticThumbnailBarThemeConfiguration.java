/*
 * Reads the colors, thumbnail size and aspect-ratio flag for the non-scrolling thumbnail bar from
 * the theme in one styled-attribute lookup, falling back to library or platform resources for
 * anything the style leaves unset. The fields are public and mutable once built.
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
 * Theme configuration for the non-scrolling thumbnail view.
 */
public class StaticThumbnailBarThemeConfiguration {

    private static final int[] ATTRS = R.styleable.pspdf__ThumbnailBar;
    private static final int DEF_STYLE_ATTR = R.attr.pspdf__thumbnailBarStyle;
    private static final int DEF_STYLE_RES = R.style.PSPDFKit_ThumbnailBar;

    /**
     * Background and selected thumbnail border share the same fallback library color.
     */
    @ColorInt public int backgroundColor;
    @ColorInt public int thumbnailBorderColor;
    @ColorInt public int thumbnailSelectedBorderColor;
    @IntRange(from = 1) public int thumbnailWidth;
    @IntRange(from = 1) public int thumbnailHeight;

    /**
     * Separate from the per-thumbnail border color above: it reads the bar's own border attribute,
     * though both fall back to platform black.
     */
    @ColorInt public int borderColor;
    public boolean usePageAspectRatio;

    public StaticThumbnailBarThemeConfiguration(@NonNull final Context context) {
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(null, ATTRS, DEF_STYLE_ATTR, DEF_STYLE_RES);
        backgroundColor = styledAttributes.getColor(R.styleable.pspdf__ThumbnailBar_pspdf__backgroundColor,
                ContextCompat.getColor(context, R.color.pspdf__color));
        thumbnailBorderColor = styledAttributes.getColor(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailBorderColor,
                ContextCompat.getColor(context, android.R.color.black));
        thumbnailSelectedBorderColor = styledAttributes.getColor(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailSelectedBorderColor,
                ContextCompat.getColor(context, R.color.pspdf__color));
        thumbnailWidth = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailWidth,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__thumbnail_width));
        thumbnailHeight = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailHeight,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__thumbnail_height));
        // True when the style leaves the flag unset.
        usePageAspectRatio = styledAttributes.getBoolean(R.styleable.pspdf__ThumbnailBar_pspdf__usePageAspectRatio, true);
        borderColor = styledAttributes.getColor(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailBarBorderColor,
                ContextCompat.getColor(context, android.R.color.black));
        // Recycled only after the last read.
        styledAttributes.recycle();
    }

}
