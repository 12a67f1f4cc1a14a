/*
 * Reads the text selection highlight color and the colors of the two selection handles from the
 * theme in a single lookup, falling back to library colors for any the style leaves unset, then
 * recycles the array.
 */
package com.pspdfkit.internal.configuration.theming;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public final class TextSelectionThemeConfiguration {

    @ColorInt public int highlightColor;
    @ColorInt public int leftHandleColor;
    @ColorInt public int rightHandleColor;

    public TextSelectionThemeConfiguration(@NonNull final Context context) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__TextSelection, R.attr.pspdf__textSelectionStyle, R.style.PSPDFKit_TextSelection);
        highlightColor = styledAttributes.getColor(R.styleable.pspdf__TextSelection_pspdf__highlightColor, ContextCompat.getColor(context, R.color.pspdf__text_selection_highlight_color));
        // Each handle has its own attribute and fallback, so a theme can color the left and right
        // handles differently.
        leftHandleColor = styledAttributes.getColor(R.styleable.pspdf__TextSelection_pspdf__leftHandleColor, ContextCompat.getColor(context, R.color.pspdf__text_selection_left_handle_color));
        rightHandleColor = styledAttributes.getColor(R.styleable.pspdf__TextSelection_pspdf__rightHandleColor, ContextCompat.getColor(context, R.color.pspdf__text_selection_right_handle_color));
        styledAttributes.recycle();
    }
}
