/*
 * Single-method callback that receives the Font on each selection change.
 */
package com.pspdfkit.internal.ui.dialog.signatures;

import com.pspdfkit.ui.fonts.Font;

import wa.l_2;

public interface OnFontSelectionListener {
    void onFontSelectionChange(@l_2 Font selectedFont);
}
