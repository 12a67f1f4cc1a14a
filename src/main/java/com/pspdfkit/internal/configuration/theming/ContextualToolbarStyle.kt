/*
 * Resolves the contextual toolbar's seven colours once at construction from its style, defaulting
 * to PSPDFKit_ContextualToolbar. A colour is taken from the style when isColorType accepts the
 * value. Otherwise background, border and submenu colours try an AppCompat theme colour. The last
 * fallback is a library colour resource. A context without a theme uses those resources directly.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.pspdfkit.R

/**
 * A Class responsible for pulling contextual toolbar values from Resources Res object.
 */
internal class ContextualToolbarStyle(val context: Context) {

  @ColorInt val backgroundColor: Int
  @ColorInt val borderColor: Int
  @ColorInt val submenuBackgroundColor: Int
  @ColorInt val submenuBorderColor: Int
  @ColorInt val iconsColor: Int
  /**
   * Unlike its siblings this is a var, so its value can be replaced after construction.
   */
  @ColorInt var iconsColorActivated: Int
  @ColorInt val alternateBackgroundColor: Int

  init {
    // The safe call makes attrs null when the context has no theme, which selects the
    // resource-only branch below.
    val attrs = context.theme?.obtainStyledAttributes(
        null,
        R.styleable.pspdf__ContextualToolbar,
        R.attr.pspdf__contextualToolbarStyle,
        R.style.PSPDFKit_ContextualToolbar
    )
    if (attrs != null) {
      // Background and border fall back to colorPrimaryDark, and submenu colours to colorPrimary,
      // resolved with references followed. The colour resource is used only if the theme lacks
      // that attribute.
      backgroundColor = attrs.getColor(
          context,
          R.styleable.pspdf__ContextualToolbar_pspdf__backgroundColor,
          androidx.appcompat.R.attr.colorPrimaryDark,
          R.color.pspdf__color_dark
      )
      borderColor = attrs.getColor(
          context,
          R.styleable.pspdf__ContextualToolbar_pspdf__borderColor,
          androidx.appcompat.R.attr.colorPrimaryDark,
          R.color.pspdf__color_dark
      )
      submenuBackgroundColor = attrs.getColor(
          context,
          R.styleable.pspdf__ContextualToolbar_pspdf__submenuBackgroundColor,
          androidx.appcompat.R.attr.colorPrimary,
          R.color.pspdf__color
      )
      submenuBorderColor = attrs.getColor(
          context,
          R.styleable.pspdf__ContextualToolbar_pspdf__submenuBorderColor,
          androidx.appcompat.R.attr.colorPrimary,
          R.color.pspdf__color
      )
      // Icon and alternate background colours skip the theme attribute step and go straight from
      // the style to the resource.
      iconsColor = attrs.getColor(
          context,
          R.styleable.pspdf__ContextualToolbar_pspdf__iconsColor,
          R.color.pspdf__color_white
      )
      iconsColorActivated = attrs.getColor(
          context,
          R.styleable.pspdf__ContextualToolbar_pspdf__iconsColorActivated,
          R.color.pspdf__color_white
      )
      alternateBackgroundColor = attrs.getColor(
          context,
          R.styleable.pspdf__ContextualToolbar_pspdf__alternateBackgroundColor,
          R.color.pspdf__gray_10
      )
      attrs.recycle()
    } else {
      backgroundColor = ContextCompat.getColor(context, R.color.pspdf__color_dark)
      borderColor = ContextCompat.getColor(context, R.color.pspdf__color_dark)
      submenuBackgroundColor = ContextCompat.getColor(context, R.color.pspdf__color)
      submenuBorderColor = ContextCompat.getColor(context, R.color.pspdf__color)
      iconsColor = ContextCompat.getColor(context, R.color.pspdf__color_white)
      iconsColorActivated = ContextCompat.getColor(context, R.color.pspdf__color_white)
      alternateBackgroundColor = ContextCompat.getColor(context, R.color.pspdf__gray_10)
    }
  }
}
