package com.lanredor.android.ui.reading

import android.app.Application
import android.content.Context
import android.graphics.Color
import androidx.lifecycle.AndroidViewModel
import com.lanredor.android.utils.PreferenceStore
import com.lanredor.android.utils.ThemeManager
import org.readium.r2.shared.util.MapWithDefaultCompanion

class ReaderThemeViewModel(application: Application) : AndroidViewModel(application) {

    /** Returns the custom dark reader theme */
    fun customDarkTheme(context: Context): ReaderTheme.CustomTheme {
        val preferences = PreferenceStore.getInstance(context)
        // Missing preferences fall back to white text on black. A stored string Color.parseColor
        // cannot read throws IllegalArgumentException instead of falling back.
        val text = preferences.getString("theme_custom_dark_text") ?: "#ffffff"
        val background = preferences.getString("theme_custom_dark_background") ?: "#000000"


        return ReaderTheme.CustomTheme(
            textColor = Color.parseColor(text),
            backgroundColor = Color.parseColor(background),
            isDark = true,
        )
    }

    /** Returns the custom light reader theme */
    fun customLightTheme(context: Context): ReaderTheme.CustomTheme {
        val preferences = PreferenceStore.getInstance(context)
        // Missing preferences fall back to black text on white, the reverse of the custom dark
        // pair.
        val text = preferences.getString("theme_custom_light_text") ?: "#000000"
        val background = preferences.getString("theme_custom_light_background") ?: "#ffffff"


        return ReaderTheme.CustomTheme(
            textColor = Color.parseColor(text),
            backgroundColor = Color.parseColor(background),
            isDark = false,
        )
    }

    /** Returns the reader theme that should be applied */
    fun currentTheme(context: Context): ReaderTheme {
        // The system dark mode matters only for AUTO and CUSTOM; LIGHT, DARK and SEPIA ignore it.
        val isDarkMode = ThemeManager(context).isDarkMode()

        return when (themeSetting(context)) {
            ReaderTheme.ThemeSetting.AUTO ->
                if (isDarkMode) ReaderTheme.DarkTheme else ReaderTheme.LightTheme
            ReaderTheme.ThemeSetting.LIGHT -> ReaderTheme.LightTheme
            ReaderTheme.ThemeSetting.DARK -> ReaderTheme.DarkTheme
            ReaderTheme.ThemeSetting.SEPIA -> ReaderTheme.SepiaTheme
            // CUSTOM keeps two colour pairs and picks one by the system mode, so the custom theme
            // follows dark mode like AUTO.
            ReaderTheme.ThemeSetting.CUSTOM ->
                if (isDarkMode) customDarkTheme(context) else customLightTheme(context)
        }
    }

    /** Returns theme setting */
    fun themeSetting(context: Context): ReaderTheme.ThemeSetting {
        val preferences = PreferenceStore.getInstance(context)
        // A missing or unknown stored value maps to AUTO, the companion's default.
        val setting = preferences.getString("reader_theme")
        return ReaderTheme.ThemeSetting(setting)
    }

    fun notifyListener(context: Context) {
        listener?.onThemeChanged(currentTheme(context))
    }

    private var listener: OnThemeChangedListener? = null

    /**
     * Sets the listener that will be notified of theme changes
     * @param listener the listener that will be notified of theme changes
     */
    fun setListener(listener: OnThemeChangedListener?, context: Context) {
        // A new listener is told the current theme right away, without waiting for a change.
        // Passing null stops notifications.
        this.listener = listener
        notifyListener(context)
    }

    /**
     * Sets the preferred theme setting
     * @param setting the theme setting to set
     */
    fun setThemeSetting(context: Context, setting: ReaderTheme.ThemeSetting) {
        // The stored string must be written before notifying, because currentTheme reads the
        // setting back from the store.
        PreferenceStore.getInstance(context).putString("reader_theme", setting.value)
        notifyListener(context)
    }


    /**
     * A listener that you can set on the view model to get notified whenever the reader theme
     * changes.
     */
    interface OnThemeChangedListener {
        fun onThemeChanged(theme: ReaderTheme)
    }

    /**
     * Represents a reader theme.
     * @param textColor the color of the reader text
     * @param backgroundColor the color of the reader background
     * @param appearance the reader appearance
     * @param isDark whether the theme is a dark one
     */
    abstract class ReaderTheme
        /**
         * The private constructor limits themes to the nested objects and CustomTheme. CustomTheme
         * always uses appearance 0, as LightTheme does, even when isDark is true.
         */
        private constructor(
        val textColor: Int,
        val backgroundColor: Int,
        val appearance: Int,
        val isDark: Boolean,
    ) {

        /**
         * The theme settings that can be used.
         */
        enum class ThemeSetting(val value: String) {
            /**
             * These strings are what "reader_theme" stores. Renaming one makes saved choices fall
             * back to AUTO.
             */
            AUTO("auto"),
            LIGHT("light"),
            DARK("dark"),
            SEPIA("sepia"),
            CUSTOM("custom")

            ;
            companion object : MapWithDefaultCompanion<String, ThemeSetting>(values(), ThemeSetting::value, AUTO)
        }


        // Light theme
        object LightTheme : ReaderTheme(
            textColor = Color.DKGRAY,
            backgroundColor = Color.WHITE,
            appearance = 0,
            isDark = false
        )

        // Dark theme
        object DarkTheme : ReaderTheme(
            textColor= Color.LTGRAY,
            backgroundColor = Color.BLACK,
            appearance = 1,
            isDark = true,
        )

        // Sepia theme
        object SepiaTheme : ReaderTheme(
            textColor = Color.DKGRAY,
            backgroundColor = Color.parseColor("#faf4e8"),
            appearance = 2,
            isDark = false,
        )

        // Custom theme
        class CustomTheme(textColor: Int,
                          backgroundColor: Int,
                          isDark: Boolean) : ReaderTheme(
            textColor = textColor,
            backgroundColor = backgroundColor,
            appearance = 0,
            isDark = isDark
        )

    }

}
