/*
 * Reads the measurement value popup background colour once, defaulting to the measurement popup
 * colour resource when the measurement tools style gives none.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.content.res.TypedArray
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.pspdfkit.R

internal class MeasurementToolsThemeConfiguration(val context: Context) {

  private val attrs: TypedArray = context.theme.obtainStyledAttributes(
      null,
      R.styleable.pspdf__MeasurementTool,
      R.attr.pspdf__measurementToolsStyle,
      R.style.PSPDFKit_MeasurementTools
  )

  /**
   * Initialisers run in declaration order, so attrs exists here, and it is recycled right after
   * this single read.
   */
  @ColorInt
  val measurementValuePopupBackgroundColor: Int = attrs.getColor(
      /* index = */ R.styleable.pspdf__MeasurementTool_pspdf__measurementValuePopupBackgroundColor,
      /* defaultColor = */ ContextCompat.getColor(context, R.color.pspdf__measurement_popup_value_background)
  ).also { attrs.recycle() }
}
