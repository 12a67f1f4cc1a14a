/*
 * Saves the chosen light, dark or system theme to default shared preferences under a single key
 * and pushes it to AppCompatDelegate's process-wide night mode. setMode saves and then applies the
 * mode. applySavedMode reapplies whatever choice is stored. isDarkMode reads the mode actually in
 * effect rather than the stored one.
 */
package com.lanredor.android.utils

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import org.readium.r2.shared.util.MapWithDefaultCompanion

class ThemeManager(private val context: Context) {
    enum class ThemeMode(val value: String) {
        LIGHT("light"),
        DARK("dark"),
        SYSTEM("default");

        companion object : MapWithDefaultCompanion<String, ThemeMode>(values(), ThemeMode::value, SYSTEM)
    }

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    private fun loadSavedMode(): ThemeMode {
        // A missing or unrecognized stored string falls back to SYSTEM, the companion's default.
        return ThemeMode.getOrDefault(preferences.getString(THEME_KEY, null))
    }

    private fun applyNightMode(mode: ThemeMode) {
        AppCompatDelegate.setDefaultNightMode(
            when (mode) {
                ThemeMode.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
                ThemeMode.DARK -> AppCompatDelegate.MODE_NIGHT_YES
                ThemeMode.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }

    fun setMode(mode: ThemeMode) {
        // With its default arguments, edit applies asynchronously. The in-memory preferences
        // already hold the new value when applyNightMode runs.
        preferences.edit {
            putString(THEME_KEY, mode.value)
        }
        applyNightMode(mode)
    }

    fun applySavedMode() {
        applyNightMode(loadSavedMode())
    }

    fun isDarkMode(): Boolean {
        // Reads the night flag of the current configuration, which under SYSTEM follows the device
        // setting. If any link in the chain is null, the comparison gives false.
        return context.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    companion object {
        private const val THEME_KEY = "theme"
    }
}
