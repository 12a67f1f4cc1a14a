/*
 * Detects soft keyboard visibility by comparing the root view's height with the window's visible
 * frame after each layout pass, and hides or toggles the keyboard through the input method
 * service. watchKeyboardVisibility registers a global layout listener that runs notifyVisibility,
 * which passes the result to the caller's listener on every layout pass, even when visibility has
 * not changed.
 */
package com.lanredor.android.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    interface OnKeyboardVisibilityListener {
        fun onVisibilityChanged(isVisible: Boolean)
    }

    private fun notifyVisibility(rootLayout: View, onKeyboardVisibiltyListener: OnKeyboardVisibilityListener) {
        val r = Rect()

        rootLayout.getWindowVisibleDisplayFrame(r)

        val height = rootLayout.rootView.height
        val heightDiff = height - r.bottom
        // The keyboard counts as visible when more than 15% of the root height lies below the
        // visible frame; for example, a 2000 px root with frame bottom 1400 gives 600 > 300, so
        // true.
        val isVisible = heightDiff > height * 0.15
        onKeyboardVisibiltyListener.onVisibilityChanged(isVisible)
    }

    fun watchKeyboardVisibility(rootLayout: View, onKeyboardVisibiltyListener: OnKeyboardVisibilityListener) {
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            notifyVisibility(rootLayout, onKeyboardVisibiltyListener)
        }

        rootLayout.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    fun hideKeyboard(activity: Activity) {
        // The content view supplies the window token for hiding; if it is absent, nothing is
        // hidden.
        val view: View? = activity.findViewById(android.R.id.content)
        if (null != view) {
            val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun toggleKeyboard(activity: Activity) {
        val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Toggling with SHOW_FORCED shows the keyboard when hidden and hides it when shown.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

}
