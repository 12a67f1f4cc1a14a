/*
 * Keeps the reader's app preferences in a Preferences DataStore taken from the context. Each
 * preference has a Flow that maps the stored raw value to a typed value with a fallback, and a
 * suspend setter that writes it back through `edit`. The enum companions turn stored strings back
 * into enum values. Presentation settings for each publication kind are stored as one JSON string
 * under a key built from that kind. The collectors of each flow see a change once its edit
 * completes.
 */
package com.lanredor.android.data

import android.content.Context
import androidx.annotation.StringRes
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.lanredor.android.R
import com.lanredor.android.ui.reading.ReadingMode
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.readium.r2.navigator.presentation.PresentationSettings
import org.readium.r2.shared.JSONable
import org.readium.r2.shared.util.MapCompanion
import org.readium.r2.shared.util.MapWithDefaultCompanion

class AppSettings(context: Context) {
    enum class Orientation(val value: String, @StringRes val stringId: Int) {
        PORTRAIT("portrait", R.string.reading_options_orientation_portrait),
        LANDSCAPE("landscape", R.string.reading_options_orientation_landscape);

        companion object: MapCompanion<String, Orientation>(values(), Orientation::value)
    }

    enum class ProgressionTemplate(val value: String) {
        POSITION("position"),
        POSITION_TOTAL("positionTotal"),
        PERCENTAGE("percentage"),
        FULL("full");

        /**
         * POSITION_TOTAL is passed as the companion's default, so a missing or unrecognised stored
         * string still gives a template.
         */
        companion object: MapWithDefaultCompanion<String, ProgressionTemplate>(values(), ProgressionTemplate::value, POSITION_TOTAL)
    }

    enum class PublicationKind(
        val value: String,
        val supportsHighlights: Boolean
    ) {
        EPUB("epub", supportsHighlights = true),
        PDF("pdf", supportsHighlights = false),
        AUDIOBOOK("audiobook", supportsHighlights = false),
        COMICBOOK("comicbook", supportsHighlights = false);

        /**
         * The key is built from `value`, so EPUB uses "presentation.epub". Each kind keeps its
         * profile settings under its own key.
         */
        val presentationKey: Preferences.Key<String>
            get() = stringPreferencesKey("presentation.$value")

        companion object: MapCompanion<String, PublicationKind>(values(), PublicationKind::value)
    }

    @Suppress("deprecation")
    data class PresentationProfileSettings(
        val currentProfile: ReadingMode? = null,
        val settings: Map<ReadingMode, PresentationSettings> = emptyMap()
    ) : JSONable {

        /**
         * Modes whose settings map is empty are dropped. Each remaining map key is written as the
         * ReadingMode's string value.
         */
        override fun toJSON(): JSONObject = JSONObject(mapOf(
            "currentProfile" to currentProfile?.value,
            "settings" to settings
                .filterValues { it.settings.isNotEmpty() }
                .mapKeys { it.key.value }
                .mapValues { it.value.toJSON() }
        ))

        companion object {
            fun fromJSON(json: JSONObject?): PresentationProfileSettings {
                val settings = mutableMapOf<ReadingMode, PresentationSettings>()

                json?.optJSONObject("settings")?.let { sett ->
                    sett.keys().forEach { key ->
                        val mode = requireNotNull(ReadingMode[key])
                        val value = PresentationSettings.fromJSON(sett.optJSONObject(key))

                        settings[mode] = value
                    }
                }

                return PresentationProfileSettings(
                    ReadingMode[json?.optString("currentProfile")],
                    settings
                )
            }
        }
    }

    private val dataStore = context.appDataStore

    /**
     * Orientation has no default companion, so this flow can emit null when the key is unset or
     * its string is not a known orientation.
     */
    val orientationFlow = dataStore.data
        .map { Orientation.invoke(it[orientationKey]) }

    // Falls back on the positionDisplay setting when alwaysDisplayProgression is unset.
    val progressionDisplayFlow = dataStore.data
        .map { it[alwaysDisplayProgressionKey]
            ?: (it[positionDisplayKey] != "hidden") }
    
    val progressionTemplateFlow = dataStore.data
        .map { ProgressionTemplate.invoke(it[progressionTemplateKey]) }

    /**
     * This is true when unset.
     */
    val preventScreenTimeoutFlow = dataStore.data
        .map { it[preventScreenTimeoutKey] ?: true }

    /**
     * This is false when unset.
     */
    val turnPagesWithVolumeButtonsFlow = dataStore.data
        .map { it[turnPagesWithVolumeButtonsKey] ?: false }

    /**
     * This is true when unset, which matches the value written in init.
     */
    val preferBottomSheetNavFlow = dataStore.data
        .map { it[preferBottomSheetNavKey] ?: true }

    /**
     * This runs in GlobalScope, so the write is not tied to any lifecycle. It only stores true
     * when the key is absent, so a value the user already chose is kept.
     */
    init {
        GlobalScope.launch {
            dataStore.edit { settings ->
                if (settings[preferBottomSheetNavKey] == null) {
                    settings[preferBottomSheetNavKey] = true
                }
            }
        }
    }

    /**
     * A missing key reaches fromJSON as null and gives the default profile settings. Stored text
     * that is not valid JSON makes JSONObject throw inside this flow.
     */
    fun getPresentationProfileSettingsFlow(kind: PublicationKind) =
        dataStore.data.map { PresentationProfileSettings.fromJSON(it[kind.presentationKey]?.let { JSONObject(it) }) }

    suspend fun setOrientation(orientation: Orientation?) =
        dataStore.edit { settings ->
            if (orientation != null) {
                // The enum's string value is stored, not its name, so the flow's lookup by value
                // can read it back.
                settings[orientationKey] = orientation.value
            } else {
                // Removing the key makes orientationFlow emit null again.
                settings.remove(orientationKey)
            }
        }

    suspend fun setAlwaysDisplayProgression(display: Boolean) =
        dataStore.edit { settings -> settings[alwaysDisplayProgressionKey] = display }

    suspend fun setProgressionTemplate(template: ProgressionTemplate) =
        dataStore.edit { settings -> settings[progressionTemplateKey] = template.value }

    suspend fun setPreventScreenTimeout(enabled: Boolean) =
        dataStore.edit { settings -> settings[preventScreenTimeoutKey] = enabled }

    suspend fun setTurnPagesWithVolumeButtons(enabled: Boolean) =
        dataStore.edit { settings -> settings[turnPagesWithVolumeButtonsKey] = enabled }

    suspend fun setPreferBottomSheetNav(enabled: Boolean) =
        dataStore.edit { settings -> settings[preferBottomSheetNavKey] = enabled }

    suspend fun setPresentationProfileSettings(kind: PublicationKind, settings: PresentationProfileSettings) {
        // This replaces the kind's whole JSON in one write. Modes with empty settings are dropped,
        // so they are missing after the next read.
        dataStore.edit { it[kind.presentationKey] = settings.toJSON().toString() }
    }

    companion object {
        private val orientationKey = stringPreferencesKey("orientation")
        private val alwaysDisplayProgressionKey = booleanPreferencesKey("alwaysDisplayProgression")
        /**
         * This key is only read, as the fallback for progressionDisplayFlow; no method here writes
         * it.
         */
        private val positionDisplayKey = stringPreferencesKey("positionDisplay")
        private val progressionTemplateKey = stringPreferencesKey("progressionTemplate")
        private val preventScreenTimeoutKey = booleanPreferencesKey("preventScreenTimeout")
        private val turnPagesWithVolumeButtonsKey = booleanPreferencesKey("turnPagesWithVolumeButtons")
        private val preferBottomSheetNavKey = booleanPreferencesKey("preferBottomSheetNav")
    }
}
