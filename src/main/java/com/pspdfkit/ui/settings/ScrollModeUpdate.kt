package com.pspdfkit.ui.settings

import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollMode

/**
 * Class used to retrieve page scroll mode to [SettingsOptions] from the Settings menu
 * @param updateOptions callback for updating [SettingsOptions]
 * @property settingsState stored in state
 * @property mode current selected page scroll mode
 */
internal class ScrollModeUpdate(
    private val updateOptions: (SettingsOptions) -> Unit,
    private val settingsState: SettingsState,
    private val mode: PageScrollMode
) : () -> Unit {
    /**
     * Being a () -> Unit, an instance can serve directly as a click handler. Changing scroll mode
     * always resets layout mode to AUTO.
     */
    override fun invoke() {
        updateOptions(
            settingsState.options.copy().apply {
                scrollMode = mode
                layoutMode = PageLayoutMode.AUTO
            }
        )
    }
}
