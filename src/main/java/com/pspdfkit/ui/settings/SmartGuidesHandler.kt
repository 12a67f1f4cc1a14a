/*
 * Turns a smart-guides toggle into an options update: it copies settingsState.options, sets the
 * show-smart-guides flag and hands the result to updateOptions.
 */
package com.pspdfkit.ui.settings

internal class SmartGuidesHandler(
  private val updateOptions: (SettingsOptions) -> Unit,
  private val settingsState: SettingsState,
) : Function1<Boolean, Unit> {

  override fun invoke(isShowSmartGuides: Boolean): Unit {
    val updatedOptions = settingsState.options.copy()
    updatedOptions.setShowSmartGuides(isShowSmartGuides)
    updateOptions.invoke(updatedOptions)
  }
}
