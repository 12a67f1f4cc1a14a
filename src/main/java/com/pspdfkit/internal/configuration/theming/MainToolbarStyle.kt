/*
 * Reads the main toolbar's background colour, text colour and popup theme once at construction
 * from the shared main toolbar style array.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes

import com.pspdfkit.R

/**
 * A Class responsible for pulling main toolbar values from Resources Res object.
 */
internal class MainToolbarStyle(val context: Context) {

  @ColorInt val backgroundColor: Int
  @ColorInt val textColor: Int
  @StyleRes val popupTheme: Int

  init {
    val attrs = getMainToolbarStyleAttributes(context)
    backgroundColor = attrs.getColor(
        context,
        R.styleable.pspdf__MainToolbar_pspdf__backgroundColor,
        androidx.appcompat.R.attr.colorPrimary,
        R.color.pspdf__color
    )
    textColor = attrs.getColor(
        context,
        R.styleable.pspdf__MainToolbar_pspdf__textColor,
        R.color.pspdf__color_white
    )
    // getResourceId yields the light AppCompat overlay when the style sets no popup theme.
    popupTheme = attrs.getResourceId(
        R.styleable.pspdf__MainToolbar_pspdf__toolbarPopupTheme,
        androidx.appcompat.R.style.ThemeOverlay_AppCompat_Light
    )
    // The array from getMainToolbarStyleAttributes is owned here and must not be read after this
    // call.
    attrs.recycle()
  }

}
