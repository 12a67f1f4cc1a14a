/*
 * Keeps one set of presentation settings per reading mode for one navigator kind, stores them
 * through AppSettings, and feeds the active mode's settings to a Readium PresentationController.
 * Construction blocks while it reads the saved mode and per-mode user settings, then builds the
 * controller from the current mode's merged settings. Edits come back through Listener, which
 * stores them under the current mode and saves. selectProfile switches mode, saves, and pushes
 * that mode's stored settings to the controller.
 */
package com.lanredor.android.ui.reading

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.lanredor.android.data.AppSettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.readium.r2.navigator.Navigator
import org.readium.r2.navigator.presentation.PresentationController
import org.readium.r2.navigator.presentation.PresentationSettings

/**
 * Holds the reader's presentation settings for each reading profile.
 */
class PresentationReaderViewModel(
    application: Application,
    private val navigatorKind: AppSettings.PublicationKind,
    defaultProfile: ReadingMode,
    profiles: Map<ReadingMode, PresentationProfile>,
) : AndroidViewModel(application) {

    private val repository = AppSettings(application)

    private val _profile = MutableStateFlow(defaultProfile)
    val profile: StateFlow<ReadingMode> = _profile.asStateFlow()

    /**
     * Map of presentation settings for each profile.
     */
    private lateinit var profiles: MutableMap<ReadingMode, PresentationProfile>

    /**
     * Current presentation settings.
     */
    fun currentSettings(): PresentationSettings =
        profiles[profile.value]?.mergedSettings() ?: PresentationSettings()

    init {
        // Restores the saved profile and settings before the controller is created.
        runBlocking {
            // first() takes only the first stored value, and runBlocking holds the constructing
            // thread until it arrives.
            val settings = repository.getPresentationProfileSettingsFlow(navigatorKind).first()
            settings.currentProfile?.let {
                _profile.value = it
            }

            // Only modes in the constructor map are kept, so saved settings for any other mode are
            // dropped; a mode with nothing saved gets an empty PresentationSettings.
            val profiles = profiles.mapValues { (profile, p) ->
                p.copy(userSettings = settings.settings[profile] ?: PresentationSettings())
            }.toMutableMap()
            this@PresentationReaderViewModel.profiles = profiles
        }
    }

    /**
     * This must stay below init: Kotlin runs initializers in order, and currentSettings would
     * otherwise read profiles before it is set and throw UninitializedPropertyAccessException.
     */
    internal val presentationController: PresentationController =
        PresentationController(
            settings = currentSettings(),
            coroutineScope = viewModelScope,
            listener = Listener(),
        )

    fun attachNavigator(navigator: Navigator) {
        presentationController.attach(navigator)
    }

    fun selectProfile(profile: ReadingMode) {
        // Throws IllegalArgumentException for a mode absent from the constructor map. The settings
        // are read before the mode changes.
        val settings = requireNotNull(profiles[profile]).userSettings
        _profile.value = profile
        saveSettings()
        presentationController.commit { set(settings) }
    }

    /**
     * The write runs later in viewModelScope and reads the mode and profiles as they are when it
     * starts.
     */
    private fun saveSettings() = viewModelScope.launch {
        val profile = profile.value

        repository.setPresentationProfileSettings(
            navigatorKind,
            AppSettings.PresentationProfileSettings(
                currentProfile = profile,
                settings = profiles.mapValues { it.value.userSettings },
            )
        )
    }

    private inner class Listener : PresentationController.Listener {

        /**
         * Replaces the current mode's user settings and returns that mode's merged settings, not
         * the raw ones it received.
         */
        override fun onSettingsChanged(settings: PresentationSettings): PresentationSettings {
            val profile = profile.value
            val presentation = requireNotNull(profiles[profile])
                .copy(userSettings = settings)

            profiles.put(profile, presentation)
            saveSettings()

            return presentation.mergedSettings()
        }
    }

    companion object {

        fun createFactory(
            application: Application,
            navigatorKind: AppSettings.PublicationKind,
            defaultProfile: ReadingMode,
            profiles: Map<ReadingMode, PresentationProfile>,
        ): ViewModelProvider.Factory =
            PresentationReaderViewModelFactory(application, navigatorKind, defaultProfile, profiles)
    }
}

private class PresentationReaderViewModelFactory(
    private val application: Application,
    private val navigatorKind: AppSettings.PublicationKind,
    private val defaultProfile: ReadingMode,
    private val profiles: Map<ReadingMode, PresentationProfile>,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class that PresentationReaderViewModel cannot be assigned to is refused with
        // IllegalAccessException.
        if (!modelClass.isAssignableFrom(PresentationReaderViewModel::class.java)) {
            throw IllegalAccessException("Unknown ViewModel class")
        }

        return PresentationReaderViewModel(
            application,
            navigatorKind = navigatorKind,
            defaultProfile = defaultProfile,
            profiles = profiles,
        ) as T
    }
}
