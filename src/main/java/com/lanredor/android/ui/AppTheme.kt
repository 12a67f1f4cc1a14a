/*
 * Fixed dp spacings and paddings shared by Compose screens, plus a PaddingValues for fields inside
 * lists.
 */
package com.lanredor.android.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp

/** The app's spacings in Compose screens. */
object AppTheme {
    val itemSpacing = 8.dp
    val sectionSpacing = 16.dp
    val spacing = 8.dp
    val topPadding = 4.dp
    val tocIndent = 16.dp
    val dialogPadding = 24.dp

    /**
     * Spacing.m is 8 dp, the same as spacing and itemSpacing.
     */
    object Spacing {
        val m = 8.dp
    }
    /**
     * horizontalPadding and itemSpacing together make innerPadding: 16 dp left and right, and 8 dp
     * above and below.
     */
    val horizontalPadding = 16.dp
    val verticalPadding = 16.dp
    val screenHorizontalPadding = 16.dp
    val screenVerticalPadding = 16.dp
    val padding = 16.dp
    val tabEdgePadding = 0.dp
    val chipOuterPadding = 4.dp
    val chipHorizontalPadding = 12.dp
    val chipVerticalPadding = 6.dp
    val iconPadding = 8.dp

    /** The padding around a field inside a list. */
    fun innerPadding() = PaddingValues(horizontal = horizontalPadding, vertical = itemSpacing)
    val contentPadding = 16.dp
    val textSpacing = 4.dp
    val titlePadding = 8.dp
}
