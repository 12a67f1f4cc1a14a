/*
 * Turns a snap-to-point toggle into an options update by copying settingsState.options, setting
 * the snap-to-point flag and passing it to updateOptions.
 */
package com.pspdfkit.ui.settings

internal class SnapToPointHandler(
  private val updateOptions: (SettingsOptions) -> Unit,
  private val settingsState: SettingsState,
) : Function1<Boolean, Unit> {

  override fun invoke(isSnapToPoint: Boolean): Unit {
    val updatedOptions = settingsState.options.copy()
    updatedOptions.setSnapToPoint(isSnapToPoint)
    updateOptions.invoke(updatedOptions)
  }
}
