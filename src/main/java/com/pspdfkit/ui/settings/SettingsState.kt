/*
 * Holds an immutable snapshot of the settings screen: page scroll, layout and theme options,
 * whether saving is enabled, and an optional theme configuration. The default state uses vertical
 * continuous scrolling, automatic layout, the default theme, an empty set of menu item types and
 * all three boolean flags false.
 */
package com.pspdfkit.ui.settings

import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import java.util.EnumSet

public data class SettingsState(
    val options: SettingsOptions = SettingsOptions(
        PageScrollDirection.VERTICAL,
        PageScrollMode.CONTINUOUS,
        PageLayoutMode.AUTO,
        ThemeMode.DEFAULT,
        0L,
        EnumSet.noneOf(SettingsMenuItemType::class.java),
        false,
        false,
        false,
    ),
    val saveEnabled: Boolean = false,
    val theme: SettingsThemeConfiguration? = null,
) {
    /**
     * Declared in the body rather than the constructor, so equals, hashCode and copy ignore it.
     * Each instance builds its own set.
     */
    public val defaultPageSectionList: Set<SettingsMenuItemType> = setOf(
        SettingsMenuItemType.PAGE_TRANSITION,
        SettingsMenuItemType.PAGE_LAYOUT,
        SettingsMenuItemType.SCROLL_DIRECTION,
    )

    public val defaultMiscSectionList: Set<SettingsMenuItemType> = setOf(
        SettingsMenuItemType.THEME,
        SettingsMenuItemType.SCREEN_AWAKE,
    )

    public companion object {
        public const val HORIZONTAL_ANIMATION_PATH: String = "https://appassets.androidplatform.net/assets/pspdfkit/settings-animations/horizontal-single-scroll-light.html"
        public const val VERTICAL_ANIMATION_PATH: String = "https://appassets.androidplatform.net/assets/pspdfkit/settings-animations/vertical-single-scroll-light.html"
    }
}
