package com.lanredor.android.ui

import androidx.compose.ui.unit.dp

/** The app's spacings in Compose screens. */
object AppTheme {
    val itemSpacing = 8.dp
    val sectionSpacing = 16.dp
    val padding = 16.dp
    val topPadding = 8.dp
    val spacing = 8.dp
    val tabEdgePadding = 0.dp
    val chipOuterPadding = 4.dp
    val chipHorizontalPadding = 12.dp
    val chipVerticalPadding = 6.dp
}
