package com.pspdfkit.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

import com.pspdfkit.internal.ui.theme.defaultColorScheme
import com.pspdfkit.internal.ui.theme.getCustomUiColors

public object UiTheme {

    /**
     * Falls back to defaultColorScheme() when no LocalPdfColorScheme provider encloses the caller;
     * since the local is static, replacing a provided value recomposes the whole subtree.
     */
    public val colors: UiColorScheme
        /**
         * JvmName keeps the getter's Java-visible name fixed as getColors.
         */
        @Composable
        @JvmName("getColors")
        get() = LocalPdfColorScheme.current
}

/**
 * CompositionLocal for accessing the UI color scheme.
 *
 * This provides access to the active UI color scheme.
 * To customize colors, provide a new value via CompositionLocalProvider:
 *
 * ```kotlin
 * CompositionLocalProvider(
 *     LocalPdfColorScheme provides myCustomColors
 * ) {
 *     // Your UI content here
 * }
 * ```
 *
 */
public val LocalPdfColorScheme: ProvidableCompositionLocal<UiColorScheme> =
    staticCompositionLocalOf { defaultColorScheme() }

/**
 * Retrieves the current UI color scheme from the composition.
 *
 * @return The active [UiColorScheme] instance
 */
@Composable
public fun getUiColors(): UiColorScheme {
    return getCustomUiColors()
}
