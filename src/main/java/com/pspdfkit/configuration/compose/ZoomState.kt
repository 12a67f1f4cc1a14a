/*
 * Holds the current zoom level and pan offset in a StateFlow that observers collect. Direct
 * updates arrive through updateState, which stops any running animation and drops zooms above 15.
 * toggleZoom instead animates between 1 and 2.5 over 200 ms and writes every frame into the same
 * flow. Both paths share one animator, so a direct update cancels a toggle that is in progress.
 */
package com.pspdfkit.configuration.compose

import android.animation.ValueAnimator
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ZoomState(zoom: Float = 1f, offset: Offset = Offset.Zero) {
    val anim = ValueAnimator()
    private val _zoomState =
        MutableStateFlow(ZoomConfig(zoom = zoom, offset = offset))
    val state: StateFlow<ZoomConfig> = _zoomState.asStateFlow()

    val zoom: ZoomConfig
        get() = state.value

    data class ZoomConfig(
        val zoom: Float = 1f,
        val offset: Offset = Offset.Zero
    )

    fun toggleZoom(cornerOffset: Offset, requestedDoubleTapZoom: Offset) {

        // Zoom in when at the default level, otherwise return to it.
        val newZoom = if (state.value.zoom == 1f) 2.5f else 1f

        /**
         * Captured before the animation starts; for example, at 1.6 it runs from 1.6 to 1, because
         * only exactly 1 zooms in.
         */
        val startZoom = state.value.zoom

        anim.apply {
            setFloatValues(
                startZoom, newZoom
            )
            duration = 200
            // Clears the previous toggle's listener so repeated toggles do not stack frame
            // handlers.
            removeAllUpdateListeners()
            addUpdateListener {
                val value = it.animatedValue as Float

                val newOffset =
                    calculateDoubleTapOffset(
                        newZoom = value,
                        cornerOffset = requestedDoubleTapZoom,
                        lastOffset = cornerOffset
                    )

                _zoomState.value = state.value.copy(
                    zoom = value,
                    offset = newOffset,
                )
            }
            start()
        }
    }


    fun updateState(zoom: Float, offset: Offset) {

        if (anim.isRunning) {
            anim.cancel()
        }

        // Zoom levels above the maximum are ignored.
        if (zoom > 15.0) {
            // Exactly 15 is still accepted, and no lower bound is checked.
            return
        }
        _zoomState.value = state.value.copy(
            zoom = zoom,
            offset = offset,
        )
    }
}
