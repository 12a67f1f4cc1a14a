package com.pspdfkit.internal.ui.annotations

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * Styling class for the annotation list bottom bar.
 *
 * @property backgroundColor The background color of the bottom bar.
 * @property iconColor The color of the buttons in the bottom bar.
 * @property editingIcon The drawable resource of the edit icon.
 */
internal data class AnnotationListBottomBarStyling(
    @ColorInt val backgroundColor: Int,
    @ColorInt val iconColor: Int,
    @DrawableRes val editingIcon: Int
)
