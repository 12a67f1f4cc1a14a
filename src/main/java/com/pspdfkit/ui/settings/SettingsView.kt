/*
 * Renders the settings dialog as a column with a top bar above a scrolling list of sections, all
 * read from the options held in the given SettingsState. The sections never change that state
 * themselves: each edit builds a modified copy of the current options and passes it to
 * updateOptions, so the caller decides when the state changes. Closing from the top bar either
 * hands the current options to onSettingsSaved or calls onSettingsClose, chosen by saveEnabled.
 * The list state and coroutine scope made here go only to the last section.
 */
package com.pspdfkit.ui.settings

import androidx.annotation.Keep
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.DeviceFontFamilyName
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.pspdfkit.R
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.ui.settings.components.SettingsDivider
import com.pspdfkit.ui.settings.components.SettingsPresetSection
import com.pspdfkit.ui.settings.components.SettingsTopbar

@Keep
@Composable
internal fun SettingsView(
    settingsState: SettingsState,
    dialogStyle: ModalDialogStyle,
    onSettingsClose: () -> Unit,
    onSettingsSaved: (options: SettingsOptions) -> Unit,
    updateOptions: (options: SettingsOptions) -> Unit
) {
    val context = LocalContext.current
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current

    // The resource dimension is in pixels, so it is converted to dp with the current density to
    // match Compose units.
    val padding =
        pxToDp(context.resources.getDimension(R.dimen.pspdf__settings_mode_popup_window_padding), density)

    // Find intersection for setting items and the default ones
    val loadedPageSettings =
        settingsState.options.visibleItems.intersect(settingsState.defaultPageSectionList)
    // As with the page list, only items that are both visible and in the default misc list remain;
    // a visible item missing from the defaults is dropped, and an empty result gives the misc
    // section no items.
    val loadedMiscSettings =
        settingsState.options.visibleItems.intersect(settingsState.defaultMiscSectionList)
    val titleFontFamily =
        FontFamily(Font(DeviceFontFamilyName("sans-serif-medium"), FontWeight.Medium))

    // When the state carries no theme, a default configuration is built from the context; it is
    // not remembered, so it is rebuilt on each recomposition.
    val theme = settingsState.theme ?: SettingsThemeConfiguration(context)

    Column(
        modifier = Modifier
            .background(color = Color(theme.background)),
    ) {
        SettingsTopbar(
            modalDialogStyle = dialogStyle,
            onSettingsClose = {
                if (settingsState.saveEnabled) {
                    // With saving enabled, closing hands over the options and does not call
                    // onSettingsClose here, so the caller must dismiss the dialog itself on save.
                    onSettingsSaved(settingsState.options)
                } else {
                    onSettingsClose()
                }
            }
        )

        // weight(1f) gives the list all height left below the top bar, so the bar stays fixed
        // while the list scrolls.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .background(color = Color(theme.background)),
            state = listState
        ) {

            // Presets section (Scroll mode with its direction and layout mode)
            item {
                // The preset section and its divider appear only when PRESETS is visible;
                // otherwise this item draws nothing.
                if (settingsState.options.visibleItems.contains(SettingsMenuItemType.PRESETS)) {
                    SettingsPresetSection(
                        settingsState = settingsState,
                        updateOptions = { updateSettingsOptions ->
                            updateOptions(
                                settingsState.options.copy().apply {
                                    // Only scroll mode, layout mode and scroll direction are taken
                                    // from the preset; every other field keeps its value from the
                                    // current options, so choosing a preset cannot reset other
                                    // settings.
                                    scrollMode = updateSettingsOptions.scrollMode
                                    layoutMode = updateSettingsOptions.layoutMode
                                    scrollDirection = updateSettingsOptions.scrollDirection
                                }
                            )
                        }
                    )
                    SettingsDivider(configuration = theme)
                }
            }

            // Page configuration settings section
            item {
                PageSectionItem(
                    loadedPageSettings,
                    padding,
                    theme,
                    context,
                    density,
                    titleFontFamily,
                    settingsState,
                    updateOptions
                )
            }

            // Miscellaneous settings section
            item {
                MiscSectionItem(
                    loadedMiscSettings,
                    padding,
                    theme,
                    settingsState,
                    context,
                    density,
                    titleFontFamily,
                    updateOptions
                )
            }

            // Last section
            item {
                // This is the only section given the list state and coroutine scope.
                ActionItem(
                    padding,
                    settingsState,
                    theme,
                    updateOptions,
                    scope,
                    listState
                )
            }
        }
    }
}
