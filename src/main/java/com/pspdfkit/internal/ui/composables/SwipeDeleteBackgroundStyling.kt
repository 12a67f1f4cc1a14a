package com.pspdfkit.internal.ui.composables

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Holds styling parameters for the default swipe delete background
 *
 * @param itemHorizontalPadding The horizontal padding for the background items
 * @param itemVerticalPadding The vertical padding for the background items
 */
data class SwipeDeleteBackgroundStyling(
    val itemHorizontalPadding: Dp = 0.dp,
    val itemVerticalPadding: Dp = 0.dp,
)
