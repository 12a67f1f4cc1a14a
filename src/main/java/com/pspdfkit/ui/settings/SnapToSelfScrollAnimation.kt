/*
 * Scrolls the list forward by 600 pixels with a 500 ms tween delayed by 200 ms, and suspends until
 * the scroll ends.
 */
package com.pspdfkit.ui.settings

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState

internal class SnapToSelfScrollAnimation(private val state: LazyListState) {

  suspend fun invokeSuspend(): Unit {
    val animationSpec = tween<Float>(500, 200)
    state.animateScrollBy(600.0f, animationSpec)
  }
}
