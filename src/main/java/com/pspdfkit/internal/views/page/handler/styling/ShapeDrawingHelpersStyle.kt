/*
 * Resolves the helper-line color once at construction from the theme's pspdf__HelperLine style,
 * falling back to the pspdf__red color resource.
 */
package com.pspdfkit.internal.views.page.handler.styling

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.pspdfkit.R

internal class ShapeDrawingHelpersStyle(val context: Context) {

    @ColorInt
    val helperLineColor: Int

    init {
        val theme = context.theme
        val attributes = theme?.obtainStyledAttributes(null, R.styleable.pspdf__HelperLine, R.attr.pspdf__helperLineStyle, R.style.PSPDFKit_HelperLine)
        // A missing theme and an unset attribute both fall back to the same red color resource.
        helperLineColor = attributes?.getColor(
            R.styleable.pspdf__HelperLine_pspdf__helperLineColor,
            ContextCompat.getColor(context, R.color.pspdf__red),
        ) ?: ContextCompat.getColor(context, R.color.pspdf__red)
        attributes?.recycle()
    }
}
