/*
 * Obtains the main toolbar style array, defaulting to PSPDFKit_MainToolbar, and reads the toolbar
 * theme from it, using the dark action bar AppCompat overlay when it is unset.
 */
@file:JvmName("MainToolbarStyleKt")

package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.content.res.TypedArray
import androidx.annotation.StyleRes

import com.pspdfkit.R

@StyleRes
internal fun getToolbarTheme(context: Context): Int {
  val attrs = getMainToolbarStyleAttributes(context)
  val theme = attrs.getResourceId(
      R.styleable.pspdf__MainToolbar_pspdf__toolbarTheme,
      androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar
  )
  attrs.recycle()
  return theme
}

/** Returns a [TypedArray] for the [MainToolbarStyle]. */
internal fun getMainToolbarStyleAttributes(context: Context): TypedArray {
  // Each call returns a new array that the caller must recycle after reading.
  return context.theme.obtainStyledAttributes(
      null,
      R.styleable.pspdf__MainToolbar,
      R.attr.pspdf__mainToolbarStyle,
      R.style.PSPDFKit_MainToolbar
  )
}
