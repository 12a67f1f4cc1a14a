/*
 * Hides or shows the system bars for an activity according to a fullscreen flag, and exposes that
 * flag as a StateFlow. Construction makes the window draw behind the system bars, creates the
 * insets controller and registers this object as a lifecycle observer. As a result, the current
 * flag is reapplied on every onStart.
 */
package com.lanredor.android.utils

import android.view.View
import androidx.activity.ComponentActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SystemUiController(
    private val activity: ComponentActivity,
    container: View,
    isFullscreen: Boolean
) : DefaultLifecycleObserver {
    private val fullscreenState = MutableStateFlow(isFullscreen)

    val fullscreen: StateFlow<Boolean> = fullscreenState.asStateFlow()

    private val insetsController: WindowInsetsControllerCompat

    private fun updateSystemBars() {
        val types = WindowInsetsCompat.Type.systemBars()
        if (fullscreenState.value) {
            insetsController.hide(types)
        } else {
            insetsController.show(types)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        updateSystemBars()
    }

    fun setFullscreen(value: Boolean) {
        // An unchanged value skips the insets call. StateFlow would ignore an equal value anyway,
        // so observers see no emission.
        if (fullscreenState.value != value) {
            fullscreenState.value = value
            updateSystemBars()
        }
    }

    fun toggleFullscreen() {
        setFullscreen(!fullscreenState.value)
    }

    init {
        // Content now draws under the bars, so the container's layout must handle the insets
        // itself whether or not the bars are shown.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        insetsController = WindowInsetsControllerCompat(activity.window, container)
        activity.lifecycle.addObserver(this)
    }
}
