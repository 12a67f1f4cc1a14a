/*
 * Handles the snap-to-self toggle by sending copied options with the new value, and it turns smart
 * guides off in either direction.
 */
package com.pspdfkit.ui.settings

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SnapToSelfHandler(
  private val updateOptions: (SettingsOptions) -> Unit,
  private val settingsState: SettingsState,
  private val coroutineScope: CoroutineScope,
  private val state: LazyListState,
) : Function1<Boolean, Unit> {

  override fun invoke(isSnapToSelf: Boolean): Unit {
    val updatedOptions = settingsState.options.copy()
    updatedOptions.setSnapToSelf(isSnapToSelf)
    updatedOptions.setShowSmartGuides(false)
    updateOptions.invoke(updatedOptions)
    // Only turning the option on scrolls the list, and the scroll is launched after the update has
    // been sent.
    if (isSnapToSelf) {
      coroutineScope.launch { SnapToSelfScrollAnimation(state).invokeSuspend() }
    }
  }
}
