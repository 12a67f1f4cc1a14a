package com.pspdfkit.internal.utilities.input

import android.view.MotionEvent
import com.pspdfkit.preferences.PSPDFKitPreferences

internal object MotionEventUtil {

    /**
     *  Checks if the given motion event was caused by stylus/pen input.
     *
     *  @receiver [MotionEvent] to check.
     *  @return True if this event came from stylus (also known as pen), false otherwise.
     */
    @JvmStatic
    fun MotionEvent.isStylusInput(): Boolean {
        // Uses the pointer at actionIndex, which is 0 for move events.
        val toolType = getToolType(actionIndex)
        return toolType == MotionEvent.TOOL_TYPE_STYLUS
    }

    /**
     *  Checks if a given event should be intercepted by the view.
     *
     *  @receiver [MotionEvent] to check.
     *  @param isStartEvent Tells whether the event is the first event in the chain.
     *     We only handle the conversion to stylus only on start events.
     *  @param preferences [PSPDFKitPreferences] used for querying the stylus preference
     *     and updating when needed.
     */
    @JvmStatic
    fun MotionEvent.validateMotionEvent(
        isStartEvent: Boolean,
        preferences: PSPDFKitPreferences
    ): Boolean {
        if (StylusManager.isStylusConnected()) {
            val isStylusInput = isStylusInput()
            // A stylus touch that starts a gesture switches annotating to stylus-only; nothing
            // here ever switches it back.
            if (isStylusInput && isStartEvent && !preferences.useStylusForAnnotating()) {
                preferences.setUseStylusForAnnotating(true)
            }
            // In stylus-only mode finger events are rejected; without a pen device every event
            // passes.
            return !preferences.useStylusForAnnotating() || isStylusInput
        }
        return true
    }
}
