/*
 * Toggle callback that copies the current options, sets screen timeout to Long.MAX_VALUE when
 * enabled or zero otherwise, and passes them to updateOptions.
 */
package com.pspdfkit.ui.settings

private class ScreenTimeoutHandler(
    private val updateOptions: (SettingsOptions) -> Unit,
    private val settingsState: SettingsState
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        updateOptions(settingsState.options.copy().apply {
            screenTimeoutMillis = if (enabled) Long.MAX_VALUE else 0L
        })
    }
}
