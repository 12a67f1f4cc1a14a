package com.pspdfkit.ui.settings

import com.pspdfkit.configuration.page.PageLayoutMode

/**
 * Class used to retrieve page layout mode to [SettingsOptions] from the Settings menu
 * @param updateOptions callback for updating [SettingsOptions]
 * @property settingsState stored in state
 * @property mode current selected page layout mode
 */
internal class LayoutModeUpdate(
    private val updateOptions: (SettingsOptions) -> Unit,
    private val settingsState: SettingsState,
    private val mode: PageLayoutMode
) : () -> Unit {
    override fun invoke() {
        updateOptions(
            settingsState.options.copy().apply {
                // Only layoutMode changes. Scroll mode and direction keep their current values
                // from settingsState.options.
                layoutMode = mode
            }
        )
    }
}
