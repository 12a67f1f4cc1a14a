/*
 * Base for reading activities whose navigator accepts user preferences. It routes the
 * presentation-settings command to a settings dialog and, while the activity is started, binds the
 * preferences view model to the navigator. It also mirrors the auto or manual brightness into the
 * window attributes and registers a drag listener that changes brightness with a vertical drag
 * near the left edge. Subclasses supply configurableNavigator.
 */
package com.lanredor.android.ui.reading.preferences

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withStateAtLeast
import com.lanredor.android.data.ReaderDataType
import com.lanredor.android.ui.reading.BaseReadingActivity
import com.lanredor.android.ui.reading.ReaderCommand.ReaderCommandType
import kotlin.math.abs
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.readium.r2.navigator.OverflowableNavigator
import org.readium.r2.navigator.input.DragEvent
import org.readium.r2.navigator.input.InputListener
import org.readium.r2.navigator.preferences.Configurable
import org.readium.r2.shared.ExperimentalReadiumApi

@OptIn(ExperimentalReadiumApi::class)
abstract class ConfigurableReadingActivity<N : OverflowableNavigator, P : Configurable.Preferences<P>, F : Fragment>(
    fragmentClass: Class<F>,
    navigatorKind: ReaderDataType.NavigatorKind
) :
    BaseReadingActivity<N, F>(fragmentClass, navigatorKind) {

    override suspend fun onReaderCommand(command: ReaderCommandType) {
        // Avoid performing action if the activity is finished
        if (isFinishing || isDestroyed) {
            return
        }
        when (command) {
            ReaderCommandType.PresentationSettings -> {
                val settingFragment = ReaderSettingsFragment<P>()
                settingFragment.show(supportFragmentManager)
            }
            else -> {
                // Every command other than PresentationSettings is handled by the base activity.
                super.onReaderCommand(command)
            }
        }
    }

    protected abstract val configurableNavigator: Configurable<*, P>
    /**
     * Read from viewModel.preferences on each access and typed to this activity's preference type
     * P.
     */
    protected val preferencesViewModel: ReaderPreferencesViewModel<P, *>
        get() = viewModel.preferences as ReaderPreferencesViewModel<P, *>

    // Adjusts the screen brightness with a vertical drag starting near the left edge.
    private inner class BrightnessDragListener : InputListener {
        // Brightness when the current drag began. It is non-null only while a drag accepted at
        // Start is in progress, so Move ignores drags that were declined.
        private var previousBrightness: Double? = null

        override fun onDrag(event: DragEvent): Boolean =
            when (event.type) {
                DragEvent.Type.Start -> {
                    // Declines the drag when input isn't ready, when it starts at x 200 or more,
                    // or when it moves more horizontally than vertically; for example, an offset
                    // of (30, 10) is declined.
                    if (!isReadyForInput || event.start.x >= 200 || abs(event.offset.x) > abs(event.offset.y)) {
                        false
                    } else {
                        // Auto brightness is turned off first so that the values set during Move
                        // take effect.
                        preferencesViewModel.setAutoBrightness(false)
                        previousBrightness = preferencesViewModel.brightnessFlow.value
                        true
                    }
                }

                DragEvent.Type.Move -> {
                    previousBrightness?.let {
                        // The offset is cumulative from Start, and each 1000 units of it change
                        // brightness by 1.0, with dragging down lowering it. From 0.5, an offset y
                        // of 200 gives 0.3, and -700 gives 1.2, which is clamped to 1.0.
                        preferencesViewModel.setBrightness(
                            (it - (event.offset.y / 1000))
                                .coerceIn(0.0, 1.0)
                        )
                        true
                    } ?: false
                }

                DragEvent.Type.End -> {
                    // Clearing the start value makes any later Move without a new Start return
                    // false.
                    previousBrightness = null
                    false
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            // withStateAtLeast runs its block once, so the listener is added only on the first
            // STARTED, not on each restart.
            lifecycle.withStateAtLeast(Lifecycle.State.STARTED) {
                requireNotNull(navigator).addInputListener(BrightnessDragListener())
            }

            // The block is cancelled on stop and rerun on start, so the binding and brightness
            // collection exist only while the activity is started.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                preferencesViewModel.apply {
                    bind(configurableNavigator, this@repeatOnLifecycle)

                    combine(
                        autoBrightnessFlow,
                        brightnessFlow
                    ) { isAutoBrightness, brightness ->
                        Pair(isAutoBrightness, brightness)
                    }
                        .onEach { (isAuto, brightness) ->
                            window.attributes = window.attributes.apply {
                                // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system;
                                // otherwise the 0 to 1 preference becomes the window's override.
                                screenBrightness = if (isAuto) {
                                    WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                                } else {
                                    brightness.toFloat()
                                }
                            }
                        }
                        .launchIn(this@repeatOnLifecycle)
                }
            }
        }
    }
}
