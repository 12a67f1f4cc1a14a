/*
 * Stand-in for Readium's PresentationController (org.readium.kotlin-toolkit 2.x navigator, which no
 * registry serves): the members the app calls, written from its callers. It keeps the user's
 * settings: a commit edits them, hands them to the listener and shows the settings it hands back,
 * and hands those to the attached navigator.
 */
package org.readium.r2.navigator.presentation

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.navigator.Navigator
import org.readium.r2.shared.publication.ReadingProgression
import org.readium.r2.shared.publication.presentation.Presentation as PublicationPresentation

class PresentationController(
    settings: PresentationSettings,
    coroutineScope: CoroutineScope,
    private val listener: Listener,
) {

    interface Listener {
        /** The user's settings changed; returns the settings to apply. */
        fun onSettingsChanged(settings: PresentationSettings): PresentationSettings
    }

    /** The navigator's properties with the settings applied. */
    class Settings(val presentation: Presentation, val settings: PresentationSettings) {

        val fit: Property<PublicationPresentation.Fit>?
            get() = property(PresentationKey.FIT, PublicationPresentation.Fit.values().associateBy { it.value })

        val readingProgression: Property<ReadingProgression>?
            get() = property(PresentationKey.READING_PROGRESSION, ReadingProgression.values().associateBy { it.value })

        /** The property of [key] when the navigator offers it, with its value among [values]. */
        private fun <T> property(key: PresentationKey, values: Map<String, T>): Property<T>? =
            presentation.properties[key]?.let { Property(key, values[settings.settings[key.key]], values) }
    }

    /** One setting: its [value] (null when automatic) and the values it takes. */
    class Property<T>(val key: PresentationKey, val value: T?, private val values: Map<String, T>) {
        fun valueOf(value: T): String = values.entries.first { it.value == value }.key

        fun labelForValue(context: Context, value: T): String = valueOf(value).replaceFirstChar { it.uppercase() }
    }

    private var userSettings = settings

    private var navigator: Navigator? = null

    private val mutableSettings = MutableStateFlow(Settings(Presentation(), settings))
    val settings: StateFlow<Settings> get() = mutableSettings

    fun attach(navigator: Navigator) {
        this.navigator = navigator
    }

    /** Runs [changes] on the user's settings and applies what the listener makes of them. */
    fun commit(changes: PresentationController.(Settings) -> Unit) {
        changes(mutableSettings.value)
        mutableSettings.value = Settings(mutableSettings.value.presentation, listener.onSettingsChanged(userSettings))
        (navigator as? PresentationNavigator)?.applySettings(mutableSettings.value.settings)
    }

    /** Replaces all the user's settings. */
    fun set(settings: PresentationSettings) {
        userSettings = settings
    }

    /** Sets [property] to [value], or back to automatic when null. */
    fun <T> set(property: Property<T>, value: T?) {
        userSettings = PresentationSettings(
            if (value == null) userSettings.settings - property.key.key
            else userSettings.settings + (property.key.key to property.valueOf(value))
        )
    }
}

/** A navigator that shows the settings its attached controller hands it. */
interface PresentationNavigator : Navigator {
    fun applySettings(settings: PresentationSettings)
}
