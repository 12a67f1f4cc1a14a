package com.lanredor.android.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Spacings of list and grid items. */
object Dimensions {
    val padding = 4.dp
    val spacing = 4.dp
    val contentPadding = 16.dp
    val itemPadding = 4.dp
    val spaceSmall = 4.dp
    val sheetPadding = 16.dp
}

object IconDimens {
    val chipIconWidth = 20.dp
}

/** The space between two items of a section. */
@Composable
fun ItemSpacer() = Spacer(Modifier.height(AppTheme.itemSpacing))

/** The space between two sections. */
@Composable
fun SectionSpacer() = Spacer(Modifier.height(AppTheme.sectionSpacing))

/** The space between two items of a row. */
@Composable
fun HorizontalSpacer() = Spacer(Modifier.width(AppTheme.itemSpacing))
