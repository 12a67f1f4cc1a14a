/*
 * Animates the parent sheet's vertical offset through its shared view animator: sliding it in from
 * one full height below, sliding it out, and smoothing height changes. Each public animation
 * cancels any running animation on that animator first. When an animation ends, the parent is
 * notified through onShow, onHide or setMeasuredHeight.
 */
package com.pspdfkit.internal.views.inspector.bottomsheet

import android.view.animation.DecelerateInterpolator
import androidx.interpolator.view.animation.a_2
import androidx.interpolator.view.animation.b_2

internal class BottomSheetAnimationCoordinator(
    private val parent: BottomSheetLayout<*>
) {

    fun animateHide() {
        cancel()
        parent.animate().setInterpolator(b_2()).duration = BOTTOM_SHEET_SHOW_HIDE_ANIMATION_DURATION_MS.toLong()
        parent.animate().translationY(parent.height.toFloat())
        parent.animate().withEndAction { parent.onHide() }
    }

    fun animateLayoutHeightChange(oldHeight: Int, newHeight: Int) {
        when {
            newHeight > oldHeight -> {
                cancel()
                // The sheet grows by starting lower by the gained height and sliding up: for 300
                // to 400 it starts 100px down and ends at 0.
                parent.translationY = (newHeight - oldHeight).toFloat()
                parent.animate().setInterpolator(DecelerateInterpolator()).translationY(0f)
            }
            oldHeight > newHeight -> {
                cancel()
                parent.translationY = 0f
                // The sheet keeps its old height while sliding down by the difference, and the end
                // action then applies the new height and clears the offset.
                parent.animate().setInterpolator(DecelerateInterpolator()).translationY((oldHeight - newHeight).toFloat())
                    .withEndAction {
                        parent.setMeasuredHeight(newHeight)
                        parent.translationY = 0f
                    }
            }
        }
    }

    fun animateShow() {
        cancel()
        parent.animate().setInterpolator(a_2()).duration = BOTTOM_SHEET_SHOW_HIDE_ANIMATION_DURATION_MS.toLong()
        // The start offset equals the sheet's height, so the sheet begins just below its resting
        // position.
        parent.translationY = parent.height.toFloat()
        parent.animate().translationY(0f)
        parent.animate().withEndAction { parent.onShow() }
    }

    fun cancel() {
        parent.animate().cancel()
    }

    companion object {
        private const val BOTTOM_SHEET_SHOW_HIDE_ANIMATION_DURATION_MS = 150
    }
}
