/*
 * Resolves four text block frame colours once from the content editing style, with
 * PSPDFKit_ContentEditing as the default style. Normal colours fall back to
 * ThemeUtils.getThemeColor of colorPrimary, and inverted-mode colours fall back to the inverse of
 * their normal counterparts.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt

import com.pspdfkit.R
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.utilities.ThemeUtils

internal class ContentEditingThemingConfiguration(context: Context) {

  @ColorInt val blockFrameColor: Int
  @ColorInt val editedBlockFrameColor: Int
  @ColorInt val blockFrameColorInvertedMode: Int
  @ColorInt val editedBlockFrameColorInvertedMode: Int

  init {
    context.theme.obtainStyledAttributes(
        null,
        R.styleable.pspdf__ContentEditing,
        R.attr.pspdf__contentEditingStyle,
        R.style.PSPDFKit_ContentEditing
    ).apply {
      // This is the plain TypedArray.getColor overload, and its fallback argument is computed
      // eagerly even when the style supplies a colour.
      blockFrameColor = getColor(
          R.styleable.pspdf__ContentEditing_pspdf__textBlockFrameColor,
          ThemeUtils.getThemeColor(
              context,
              R.attr.colorPrimary
          )
      )
      editedBlockFrameColor = getColor(
          R.styleable.pspdf__ContentEditing_pspdf__editedTextBlockFrameColor,
          ThemeUtils.getThemeColor(
              context,
              R.attr.colorPrimary
          )
      )
      // Depends on blockFrameColor already being assigned above, so the two inverted-mode
      // assignments must stay after the normal ones.
      blockFrameColorInvertedMode =
          getColor(R.styleable.pspdf__ContentEditing_pspdf__textBlockFrameColorInvertedMode, DrawingUtils.invertColor(blockFrameColor))
      editedBlockFrameColorInvertedMode =
          getColor(R.styleable.pspdf__ContentEditing_pspdf__editedTextBlockFrameColorInvertedMode, DrawingUtils.invertColor(editedBlockFrameColor))
      recycle()
    }
  }

}
