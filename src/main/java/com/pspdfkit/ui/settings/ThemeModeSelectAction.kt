/*
 * Click callback bound to one theme mode: it copies the current options, sets themeMode, and
 * passes them to updateOptions.
 */
package com.pspdfkit.ui.settings

import com.pspdfkit.configuration.theming.ThemeMode

private class ThemeModeSelectAction(
    private val updateOptions: (SettingsOptions) -> Unit,
    private val settingsState: SettingsState,
    private val mode: ThemeMode
) : () -> Unit {
    override fun invoke() {
        updateOptions(settingsState.options.copy().apply { themeMode = mode })
    }
}
