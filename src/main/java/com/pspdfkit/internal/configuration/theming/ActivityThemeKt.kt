@file:JvmName("ActivityThemeKt")

package com.pspdfkit.internal.configuration.theming

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StyleableRes
import androidx.core.content.ContextCompat

/** Returns the color defined in the [TypedArray] at the [index] or the theme's [themeAttr] otherwise, or the [defaultColor] resource. */
@ColorInt
internal fun TypedArray.getColor(
    context: Context,
    @StyleableRes index: Int,
    @AttrRes themeAttr: Int,
    @ColorRes defaultColor: Int
): Int {
  // A value that isColorType rejects, such as a dimension, skips to the theme attribute instead of
  // failing in getColor.
  if (hasValue(index) && isColorType(index)) {
    // The 0 fallback is never used, because hasValue was checked first.
    return getColor(index, 0)
  }

  val value = TypedValue()
  // References are resolved, so data holds the final color.
  if (context.theme.resolveAttribute(themeAttr, value, true)) {
    return value.data
  }

  return ContextCompat.getColor(context, defaultColor)
}

/**
 * Returns the color defined in the [TypedArray] at the [index], or the [defaultColor] resource otherwise.
 */
@ColorInt
internal fun TypedArray.getColor(
    context: Context,
    @StyleableRes index: Int,
    @ColorRes defaultColor: Int
): Int {
  if (hasValue(index) && isColorType(index)) {
    return getColor(index, 0)
  }

  return ContextCompat.getColor(context, defaultColor)
}

/** A hint whether the value in this [TypedArray] at [index] is a color. */
@SuppressLint("ResourceType")
internal fun TypedArray.isColorType(@StyleableRes index: Int): Boolean {
  val value = TypedValue()
  if (getValue(index, value)) {
    return value.type == TypedValue.TYPE_NULL || value.type in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT || value.type == TypedValue.TYPE_STRING
  }
  return false
}
