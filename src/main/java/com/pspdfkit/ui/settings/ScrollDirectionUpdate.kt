package com.pspdfkit.ui.settings

import com.pspdfkit.configuration.page.PageScrollDirection

/**
 * Class used to retrieve page scroll direction to [SettingsOptions] from the Settings menu
 * @param updateOptions callback for updating [SettingsOptions]
 * @property settingsState stored in state
 * @property direction current selected page scroll direction
 */
internal class ScrollDirectionUpdate(
    private val updateOptions: (SettingsOptions) -> Unit,
    private val settingsState: SettingsState,
    private val direction: PageScrollDirection
) : () -> Unit {
    override fun invoke() {
        updateOptions(
            settingsState.options.copy().apply {
                // Only the direction changes. Unlike a scroll mode change, the layout mode is not
                // reset to AUTO here.
                scrollDirection = direction
            }
        )
    }
}
