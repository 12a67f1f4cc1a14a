/*
 * Provides the UiColorScheme that Compose UI reads through localPdfColorScheme. UiTheme installs a
 * given scheme for its content. defaultColorScheme returns a scheme whose toolbar colors are all
 * Color.Unspecified. getCustomUiColors builds a scheme from the activity theme's main toolbar
 * style, and reads the popup background from that toolbar's popup theme. Both builders leave the
 * popup tint and the grouped-button popup colors null.
 */
package com.pspdfkit.internal.ui.theme

import android.view.ContextThemeWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.pspdfkit.R
import com.pspdfkit.compose.theme.MainToolbarColors
import com.pspdfkit.compose.theme.ToolbarPopupColors
import com.pspdfkit.compose.theme.UiColorScheme
import com.pspdfkit.compose.theme.localPdfColorScheme
import com.pspdfkit.internal.configuration.theming.ActivityTheme
import com.pspdfkit.internal.utilities.ThemeUtils

/**
 * Content composed inside this reads customTheme from localPdfColorScheme, and a nested call
 * overrides it for its own subtree.
 */
@Composable
internal fun UiTheme(
    customTheme: UiColorScheme,
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(
        localPdfColorScheme provides customTheme,
        content = content
    )
}


internal fun defaultColorScheme(): UiColorScheme {
    return UiColorScheme(
        mainToolbarColors = MainToolbarColors(
            backgroundColor = Color.Unspecified,
            tintColor = Color.Unspecified,
            buttonPopupColors = ToolbarPopupColors(
                backgroundColor = Color.Unspecified,
                tintColor = null
            ),
            groupedButtonPopupColors = null

        )
    )
}

@Composable
internal fun getCustomUiColors(): UiColorScheme {
    val context = LocalContext.current

    val mainToolbarStyle = ActivityTheme(context).mainToolbarStyle
    // Wrapping applies the toolbar's popup theme on top of context, so colorBackground resolves as
    // the popup sees it.
    val popupThemeContextWrapper = ContextThemeWrapper(context, mainToolbarStyle.getPopupTheme())
    val buttonPopupBackGroundColor = ThemeUtils.getThemeColor(
        popupThemeContextWrapper,
        android.R.attr.colorBackground,
        R.color.pspdf__color_white
    )

    // The toolbar style's int colors become Compose colors, and its text color serves as the tint.
    return UiColorScheme(
        mainToolbarColors = MainToolbarColors(
            backgroundColor = Color(mainToolbarStyle.backgroundColor),
            tintColor = Color(mainToolbarStyle.textColor),
            buttonPopupColors = ToolbarPopupColors(
                backgroundColor = Color(buttonPopupBackGroundColor),
                tintColor = null
            ),
            groupedButtonPopupColors = null


        )
    )
}
