package com.lanredor.android.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The spacings of the reader's lists (bookmarks). */
object Dimens {
    val margin = 16.dp
    val innerMargin = 8.dp
    val smallSpacing = 4.dp
    val spacing = 16.dp
}

/** The size of small icons in chips and bars. */
object ChipIconColors {
    val size = 24.dp
    val iconSize = 24.dp
    val swatchSize = 32.dp
    val swatchCellSize = 16.dp
}

/** The space between two items of a row. */
@Composable
fun Spacer() {
    Spacer(Modifier.size(Dimens.innerMargin))
}

/** The space between two sections of a sheet, with a line across it. */
@Composable
fun SectionSeparator() {
    Divider(Modifier.padding(vertical = Dimens.innerMargin))
}

/** The space between two sections of a sheet or a list. */
@Composable
fun SettingsSection() {
    Spacer(Modifier.size(AppTheme.sectionSpacing))
}

/** The line under a section's title. */
@Composable
fun SettingsSectionDivider() {
    Divider(Modifier.padding(vertical = AppTheme.itemSpacing))
}

/** The space closing a section. */
@Composable
fun SettingsSectionFooter() {
    Spacer(Modifier.size(AppTheme.sectionSpacing))
}
