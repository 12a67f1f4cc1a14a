/*
 * Resolves the activity title overlay colour once, during construction, from the theme's overlay
 * style.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt

import com.pspdfkit.R

/**
 * Used to retrieve colors from XML styles.
 */
internal class ActivityOverlayStyle(val context: Context) {

  @ColorInt val activityTitleTextColor: Int

  init {
    // Default style resource 0 means there is no built-in style, so if the theme does not set the
    // attribute, the white colour resource is used.
    context.theme.obtainStyledAttributes(null, R.styleable.pspdf__PdfActivityOverlay, R.attr.pspdf__PdfActivityOverlayStyle, 0).apply {
      activityTitleTextColor = getColor(
          context,
          R.styleable.pspdf__PdfActivityOverlay_pspdf__activityTitleOverlayColor,
          R.color.pspdf__color_white
      )

      recycle()
    }
  }
}
