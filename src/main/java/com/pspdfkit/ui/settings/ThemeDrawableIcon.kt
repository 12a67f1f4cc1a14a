/*
 * Shows the drawable resource themeDrawable through the settings ImageView component.
 */
package com.pspdfkit.ui.settings

import androidx.compose.runtime.Composable
import com.pspdfkit.ui.settings.components.ImageView

@Composable
private fun ThemeDrawableIcon(
    themeDrawable: Int,
) {
    ImageView(resId = themeDrawable)
}
