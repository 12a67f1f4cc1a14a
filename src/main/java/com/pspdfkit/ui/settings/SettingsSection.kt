/*
 * Renders a settings section as a column with one row per menu item type in the set. Each row
 * shows a title, a label for the current value and a row of icon buttons. The selected button
 * comes from settingsState.options. A click passes a modified copy of those options to
 * updateOptions, so the caller holds the state and recomposes the section from it. Page layout
 * buttons other than AUTO are enabled only in per-page scroll mode, and picking any other scroll
 * mode resets layout to AUTO so the two settings stay consistent.
 */
package com.pspdfkit.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.ui.settings.components.SettingsDivider
import com.pspdfkit.ui.settings.components.SettingsIconButton
import com.pspdfkit.ui.settings.components.getDirectionIcon
import com.pspdfkit.ui.settings.components.getLabel
import com.pspdfkit.ui.settings.components.icon
import com.pspdfkit.ui.settings.components.title

@Composable
internal fun SettingsSection(
    pageSectionSet: Set<SettingsMenuItemType>,
    windowPadding: Dp,
    theme: SettingsThemeConfiguration,
    context: Context,
    density: Density,
    titleFontFamily: FontFamily?,
    settingsState: SettingsState,
    updateOptions: (SettingsOptions) -> Unit
) {
    // An empty set renders nothing, not even the trailing divider.
    if (pageSectionSet.isNotEmpty()) {
        Column(modifier = Modifier.padding(vertical = windowPadding)) {
            // Rows follow the set's iteration order, and each row except the last gets 24dp of
            // bottom spacing. With three items, indices 0 and 1 are padded and index 2 is not, so
            // only the column's vertical padding closes the section.
            pageSectionSet.forEachIndexed { index, item ->
                Row(modifier = (if (index != pageSectionSet.size - 1) Modifier.padding(bottom = 24.dp) else Modifier)
                    .padding(end = 8.dp)) {
                    // Weight 1 gives the text column all the width the icon buttons leave, which
                    // pushes the buttons to the row's end.
                    Column(modifier = Modifier.weight(1f)) {

                        // The title's bottom margin is read from a dimension resource in pixels
                        // and converted to dp with the given density, because Compose padding
                        // takes dp.
                        val marginPx =context.resources.getDimension(R.dimen.pspdf__settings_mode_section_title_margin_bottom)
                        val marginDp = marginPx.pxToDp(density)

                        Text(
                            text = LocalizationUtils.getString(context, item.title),
                            modifier = Modifier.padding(
                                start = windowPadding,
                                end = windowPadding,
                                bottom = marginDp
                            ),
                            color = Color(theme.titleTextColor),
                            fontSize = 16.sp,
                            fontFamily = titleFontFamily,
                        )

                        // The second line shows the text for whatever settingsState.getLabel
                        // returns for this item.
                        Text(
                            text = LocalizationUtils.getString(context, settingsState.getLabel(item)),
                            modifier = Modifier.padding(
                                horizontal = windowPadding
                            ),
                            color = Color(theme.labelTextColor)
                        )
                    }

                    // Item types other than these three get only the title and label, with no
                    // buttons.
                    when (item) {
                        SettingsMenuItemType.PAGE_LAYOUT -> {
                            // One button per PageLayoutMode entry; AUTO stays enabled in every
                            // scroll mode, the rest only when scroll mode is PER_PAGE.
                            PageLayoutMode.entries.forEach { mode ->
                                SettingsIconButton(
                                    icon = mode.icon,
                                    enabled = settingsState.options.scrollMode == PageScrollMode.PER_PAGE || mode == PageLayoutMode.AUTO,
                                    isSelected = settingsState.options.layoutMode == mode,
                                    theme = theme,
                                    onClick = {
                                        updateOptions(settingsState.options.copy().apply {
                                            layoutMode = mode
                                        })
                                    }
                                )
                            }
                        }

                        SettingsMenuItemType.PAGE_TRANSITION -> {
                            // One button per PageScrollMode entry, with its icon chosen by
                            // settingsState.getDirectionIcon for that mode.
                            PageScrollMode.entries.forEach { mode ->
                                SettingsIconButton(
                                    icon = settingsState.getDirectionIcon(mode),
                                    isSelected = settingsState.options.scrollMode == mode,
                                    theme = theme,
                                    onClick = {
                                        updateOptions(settingsState.options.copy().apply {
                                            scrollMode = mode
                                            // Without this reset, leaving per-page mode would keep
                                            // a non-AUTO layout selected while its button is
                                            // disabled.
                                            if (mode != PageScrollMode.PER_PAGE) {
                                                layoutMode = PageLayoutMode.AUTO
                                            }
                                        })
                                    }
                                )
                            }
                        }

                        SettingsMenuItemType.SCROLL_DIRECTION -> {
                            // One button per PageScrollDirection entry; a click changes only the
                            // scroll direction.
                            PageScrollDirection.entries.forEach { direction ->
                                SettingsIconButton(
                                    icon = direction.icon,
                                    isSelected = settingsState.options.scrollDirection == direction,
                                    theme = theme,
                                    onClick = {
                                        updateOptions(settingsState.options.copy().apply {
                                            scrollDirection = direction
                                        })
                                    }
                                )
                            }
                        }

                        else -> {}
                    }
                }
            }
        }

        // The divider comes after the padded column and separates this section from the content
        // that follows it.
        SettingsDivider(theme)
    }
}
