package com.pspdfkit.ui.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** This `ViewModel` is used to store the layout settings UI state and options. */
internal class SettingsViewModel : ViewModel() {

    // We will store the latest state in a StateFlow.
    private val mutableState = MutableStateFlow(SettingsState())

    /** The current state of the settings UI. */
    val state: StateFlow<SettingsState> = mutableState.asStateFlow()

    /**
     * Holds the default options only until init replaces them with the caller's baseline.
     */
    private var originalSettingsOptions: SettingsOptions = state.value.options

    companion object {

        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {

            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Always builds a SettingsViewModel, whatever modelClass is requested.
                return SettingsViewModel() as T
            }
        }
    }

    /**
     * Call this method in order to replicate the Layout options values present in the ViewMode host activity or fragment.
     * @param settingsOptions The original options to compare against; used as the initial options state when [options] is null.
     * @param options Used as the initial options state, if given. Remains unchanged.
     * */
    fun init(settingsOptions: SettingsOptions, options: SettingsOptions?, context: Context) {
        // Mutates the caller's visibleItems in place. SCREEN_AWAKE stays only for a timeout of 0
        // or Long.MAX_VALUE.
        if (!shouldShowScreenTimeoutSwitch(settingsOptions.screenTimeoutMillis)) {
            settingsOptions.visibleItems.remove(SettingsMenuItemType.SCREEN_AWAKE)
        }
        // Runs before settingsOptions becomes the baseline, so comparisons use the adjusted modes.
        // It is not applied to options.
        preventUiReflectingIncompatibleModes(settingsOptions)

        // A non-null options value wins as the displayed state, while settingsOptions always
        // becomes the baseline.
        val newOptionsState = options ?: settingsOptions
        originalSettingsOptions = settingsOptions
        mutableState.update {
            state.value.copy(
                options = newOptionsState,
                isReinitializeEnabled = !originalSettingsOptions.compare(newOptionsState),
                theme = SettingsThemeConfiguration(context)
            )
        }
    }

    /** Call this method to update the Settings Options state. */
    fun updateOptions(settingsOptions: SettingsOptions) {
        mutableState.update {
            state.value.copy(
                options = settingsOptions,
                isReinitializeEnabled = !originalSettingsOptions.compare(settingsOptions)
            )
        }
    }

    private fun preventUiReflectingIncompatibleModes(options: SettingsOptions) {
        // A continuous scroll mode forces layoutMode to AUTO on the passed object itself.
        if (options.scrollMode == PageScrollMode.CONTINUOUS) {
            options.layoutMode = PageLayoutMode.AUTO
        }
    }

    private fun shouldShowScreenTimeoutSwitch(screenTimeoutMillis: Long): Boolean {
        return screenTimeoutMillis == 0L || screenTimeoutMillis == Long.MAX_VALUE
    }
}
