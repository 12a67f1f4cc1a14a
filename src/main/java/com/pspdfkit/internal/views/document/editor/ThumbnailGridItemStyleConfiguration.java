/*
 * Holds the resource ids for a grid item label's background drawable and text style; both start at
 * 0 until set.
 */
package com.pspdfkit.internal.views.document.editor;

import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;

public class ThumbnailGridItemStyleConfiguration {
    @DrawableRes
    public int itemLabelBackgroundDrawableRes;
    @StyleRes
    public int itemLabelTextStyle;
}
