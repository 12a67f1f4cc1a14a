/*
 * Reads the eraser outline color from the theme once, at construction. It uses the eraser style
 * attribute with a built-in default style, and falls back to a dark gray color resource when the
 * attribute is unset.
 */
package com.pspdfkit.internal.ui.inspector

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.annotation.StyleableRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/**
 * The properties can be customized via the PSPDFKit.EraserTool style.
 */
internal class EraserThemeConfiguration(val context: Context) {
    companion object {
        @StyleableRes
        private val ATTRIBUTES = R.styleable.pspdf__EraserTool

        @AttrRes
        private val ATTRIBUTES_RESOURCE = R.attr.pspdf__eraserStyle

        @StyleRes
        private val DEFAULT_STYLE_RESOURCE = R.style.PSPDFKit_EraserTool
    }

    @ColorInt
    val eraserOutlineColor: Int

    init {
        // Values come from the style named by the theme attribute, or from the default style when
        // the theme doesn't set it. recycle releases the TypedArray once the color has been read.
        context.theme.obtainStyledAttributes(null, ATTRIBUTES, ATTRIBUTES_RESOURCE, DEFAULT_STYLE_RESOURCE).apply {
            eraserOutlineColor = getColor(
                R.styleable.pspdf__EraserTool_pspdf__eraserOutlineColor, ContextCompat.getColor(context, R.color.pspdf__color_gray_dark)
            )

            recycle()
        }
    }
}
