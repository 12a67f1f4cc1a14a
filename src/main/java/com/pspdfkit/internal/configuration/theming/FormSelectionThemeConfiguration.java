/*
 * Reads the form highlight, border and sign-here overlay colors from the theme into public final
 * fields in a single styled-attribute lookup. Each color comes from the style that the theme's
 * form selection attribute points to, or from the default form selection style when the theme does
 * not set it, and falls back to a library color when neither defines it. The values stay fixed for
 * the life of the instance.
 */
package com.pspdfkit.internal.configuration.theming;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public class FormSelectionThemeConfiguration {

    /**
     * The styleable array, theme attribute and default style are kept together as constants so the
     * one lookup in the constructor reads them as a matching set.
     */
    private static final int[] ATTRS = R.styleable.pspdf__FormSelection;
    private static final int DEF_STYLE_ATTR = R.attr.pspdf__formSelectionStyle;
    private static final int DEF_STYLE_RES = R.style.PSPDFKit_FormSelection;

    @ColorInt public final int formHighlightColor;
    @ColorInt public final int formItemHighlightColor;
    @ColorInt public final int selectedTextElementBackgroundColor;
    @ColorInt public final int touchedFormElementHighlightColor;
    @ColorInt public final int selectedTextElementBorderColor;
    @ColorInt public final int requiredTextElementBorderColor;
    @ColorInt public final int signHereOverlayBackgroundColor;

    public FormSelectionThemeConfiguration(@NonNull final Context context) {
        // Every fallback color is resolved before its getColor call, even when the style provides
        // the value, so each referenced color resource must exist.
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(null, ATTRS, DEF_STYLE_ATTR, DEF_STYLE_RES);
        formHighlightColor = styledAttributes.getColor(R.styleable.pspdf__FormSelection_pspdf__highlightColor, ContextCompat.getColor(context, R.color.pspdf__form_highlight_color));
        formItemHighlightColor = styledAttributes.getColor(R.styleable.pspdf__FormSelection_pspdf__itemHighlightColor, ContextCompat.getColor(context, R.color.pspdf__selected_choice_form_item_highlight_color));
        selectedTextElementBackgroundColor = styledAttributes.getColor(R.styleable.pspdf__FormSelection_pspdf__selectedTextElementBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__selected_text_form_element_background_color));
        touchedFormElementHighlightColor = styledAttributes.getColor(R.styleable.pspdf__FormSelection_pspdf__touchedFormElementHighlightColor, ContextCompat.getColor(context, R.color.pspdf__touched_form_element_highlight_color));
        selectedTextElementBorderColor = styledAttributes.getColor(R.styleable.pspdf__FormSelection_pspdf__selectedTextElementBorderColor, ContextCompat.getColor(context, R.color.pspdf__selected_text_form_element_border_color));
        requiredTextElementBorderColor = styledAttributes.getColor(R.styleable.pspdf__FormSelection_pspdf__requiredTextElementBorderColor, ContextCompat.getColor(context, R.color.pspdf__required_text_form_element_border_color));
        signHereOverlayBackgroundColor = styledAttributes.getColor(R.styleable.pspdf__FormSelection_pspdf__signHereOverlayBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__form_sign_here_overlay_color));
        // The array is recycled only after all seven reads; nothing may read from it afterwards.
        styledAttributes.recycle();
    }
}
