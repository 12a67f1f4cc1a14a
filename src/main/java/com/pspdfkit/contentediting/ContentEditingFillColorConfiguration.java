/*
 * Supplies the default fill color, the list of fill colors to offer, and whether custom colors can
 * be picked.
 */
package com.pspdfkit.contentediting;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.List;

public interface ContentEditingFillColorConfiguration {
    @ColorInt
    int getDefaultFillColor();

    @NonNull
    List<Integer> getAvailableFillColors();

    boolean customColorPickerEnabled();
}
