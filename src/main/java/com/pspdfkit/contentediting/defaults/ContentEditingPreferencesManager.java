/*
 * Reads and stores a single fill color preference as a color int.
 */
package com.pspdfkit.contentediting.defaults;

import androidx.annotation.ColorInt;

public interface ContentEditingPreferencesManager {
    @ColorInt
    int getFillColor();

    void setFillColor(@ColorInt int color);
}
