package com.pspdfkit.internal.ui.composables

import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent

/**
 * Helper class to track when the gesture pan passes the drag slop threshold.
 */
private class TouchSlop(threshold: Float) {

    private val threshold: Float
    private var pan: Offset
    private var isPastSlop: Boolean

    init {
        this.threshold = threshold
        pan = Offset.Zero
        isPastSlop = false
    }

    /**
     * Adds the pan of [event] to the accumulated pan and returns whether its total length is
     * larger than the threshold. Once past, it stays past.
     *
     * @param event The event whose changes represent an incremental pan from its previous
     * position. Only single-finger events are accumulated; an event with more than one change
     * counts as past the slop right away.
     */
    fun isPast(event: PointerEvent): Boolean {
        // Latched, so later events never bring it back under the slop.
        if (this.isPastSlop) {
            return true
        }
        if (event.changes.size > 1) {
            this.isPastSlop = true
        } else {
            // Pans are summed across events, so many small moves can together cross the threshold.
            this.pan = this.pan + event.calculatePan()
            val distance = this.pan.getDistance()
            // Strictly greater: a pan exactly at the threshold is still within the slop.
            this.isPastSlop = distance > this.threshold
        }
        return this.isPastSlop
    }
}
