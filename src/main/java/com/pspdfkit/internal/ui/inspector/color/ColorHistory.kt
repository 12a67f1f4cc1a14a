package com.pspdfkit.internal.ui.inspector.color

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.preferences.PSPDFKitPreferences

/**
 * Manages color history storage and retrieval
 */
@StabilityInferred(parameters = 0)
internal class ColorHistory(val context: Context) {
    companion object {
        const val MAX_HISTORY = 18
    }

    val preferences: PSPDFKitPreferences = PSPDFKitPreferences.get(context)

    /**
     * Adds a color to the history, ensuring no duplicates and respecting size limit
     */
    fun addColor(@ColorInt color: Int) {
        // Ignore fully transparent colors
        if (Color.alpha(color) == 0) return

        val history = preferences.getRecentlyUsedColors()

        // Remove if exists
        if (history.contains(color)) {
            // Removing the existing entry first moves a reused color to the front instead of
            // listing it twice.
            history.remove(color)
        }

        // Add to front
        history.add(0, color)

        // Trim to max size
        while (history.size > MAX_HISTORY) {
            // Drops the oldest entries from the end, so at most 18 remain.
            history.removeAt(history.size - 1)
        }

        // The list read from preferences is edited in place and then written back whole.
        preferences.setRecentlyUsedColors(history)
    }

    /**
     * Gets the current recently used colors from preferences
     */
    fun getRecentColors(): List<Int> {
        return preferences.getRecentlyUsedColors()
    }
}
