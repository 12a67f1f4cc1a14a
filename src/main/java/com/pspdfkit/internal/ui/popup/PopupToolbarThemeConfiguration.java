/*
 * Reads the popup toolbar's background color and item tints from the context's theme once, and
 * keeps them as public final colors. The values come through the popup-toolbar style attribute,
 * with a library default style behind it.
 */
package com.pspdfkit.internal.ui.popup;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public class PopupToolbarThemeConfiguration {

    /**
     * The styleable array, theme attribute and default style are passed together to
     * obtainStyledAttributes. The index constants used below must belong to this same styleable.
     */
    @StyleableRes private static final int[] ATTRIBUTES = R.styleable.pspdf__PopupToolbar;
    @AttrRes private static final int ATTRIBUTES_RESOURCE = R.attr.pspdf__popupToolbarStyle;
    @StyleRes private static final int DEFAULT_STYLE_RESOURCE = R.style.PSPDFKit_PopupToolbar;

    @ColorInt public final int backgroundColor;
    @ColorInt public final int itemTint;
    @ColorInt public final int itemTintDisabled;

    public PopupToolbarThemeConfiguration(@NonNull Context context) {
        Resources.Theme theme = context.getTheme();
        final TypedArray a =
                theme.obtainStyledAttributes(null, ATTRIBUTES, ATTRIBUTES_RESOURCE, DEFAULT_STYLE_RESOURCE);

        // Each color falls back to a library color resource when the resolved style leaves it
        // unset.
        backgroundColor = a.getColor(R.styleable.pspdf__PopupToolbar_pspdf__backgroundColor, ContextCompat.getColor(context, R.color.pspdf__popup_toolbar_background_color));
        itemTint = a.getColor(R.styleable.pspdf__PopupToolbar_pspdf__itemTint, ContextCompat.getColor(context, R.color.pspdf__popup_toolbar_item_tint));
        itemTintDisabled = a.getColor(R.styleable.pspdf__PopupToolbar_pspdf__itemTintDisabled, ContextCompat.getColor(context, R.color.pspdf__dark_popup_toolbar_item_tint_disabled));
        a.recycle();
    }
}
