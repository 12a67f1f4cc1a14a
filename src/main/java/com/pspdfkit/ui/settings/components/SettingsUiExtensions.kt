/*
 * Maps page-display settings and settings-menu entries to drawable and string resource ids for the
 * settings UI. Helpers on SettingsState read its current options (scroll mode, scroll direction,
 * layout mode), while the extensions on enums depend only on their receiver. Menu-type helpers
 * cover page transition, page layout and scroll direction, and return 0 for any other type.
 */
package com.pspdfkit.ui.settings.components

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.pspdfkit.R.drawable
import com.pspdfkit.R.string
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.ui.settings.SettingsState

/**
 * Returns the icon of the scroll direction depending on the page transition
 */
@DrawableRes
internal fun SettingsState.getDirectionIcon(mode: PageScrollMode): Int {
  // The order of these branches matters: PER_PAGE is checked first, so per-page mode gets the jump
  // icon whatever the scroll direction. Note that the mode comes from the parameter, while the
  // direction comes from options.
  return when {
    mode === PageScrollMode.PER_PAGE -> {
      drawable.pspdf__ic_settings_jump
    }
    options.scrollDirection === PageScrollDirection.HORIZONTAL -> {
      drawable.pspdf__ic_settings_continuous_horizontal
    }
    else -> {
      drawable.pspdf__ic_settings_continuous_vertical
    }
  }
}

/**
 * Returns the icon of the scroll direction
 */
@DrawableRes
internal fun PageScrollDirection.getIcon(): Int {
  // Any direction other than HORIZONTAL falls through to the vertical icon.
  return when (this) {
    PageScrollDirection.HORIZONTAL -> {
      drawable.pspdf__ic_settings_horizontal
    }
    else -> {
      drawable.pspdf__ic_settings_vertical
    }
  }
}

/**
 * Returns the icon for the page layout
 */
@DrawableRes
internal fun PageLayoutMode.getIcon(): Int {
  // Any layout other than SINGLE or DOUBLE gets the automatic-layout icon.
  return when (this) {
    PageLayoutMode.SINGLE -> drawable.pspdf__ic_settings_single_layout
    PageLayoutMode.DOUBLE -> drawable.pspdf__ic_settings_double_layout
    else -> drawable.pspdf__ic_settings_automatic_layout
  }
}

/**
 * Returns the label for the related [type]
 */
@StringRes
internal fun SettingsState.getLabel(type: SettingsMenuItemType): Int {
  // The type only chooses which option to read, and the label reflects that option's current
  // value. For example, PAGE_LAYOUT with layoutMode DOUBLE yields the double label. Unlisted types
  // yield 0.
  return when (type) {
    SettingsMenuItemType.PAGE_TRANSITION -> {
      when (options.scrollMode) {
        PageScrollMode.PER_PAGE -> string.pspdf__settings_menu_jump
        else -> string.pspdf__settings_menu_continuous
      }
    }
    SettingsMenuItemType.PAGE_LAYOUT -> {
      when (options.layoutMode) {
        PageLayoutMode.SINGLE -> string.pspdf__settings_menu_single
        PageLayoutMode.DOUBLE -> string.pspdf__settings_menu_double
        else -> string.pspdf__settings_menu_auto
      }
    }
    SettingsMenuItemType.SCROLL_DIRECTION -> {
      when (options.scrollDirection) {
        PageScrollDirection.HORIZONTAL -> string.pspdf__settings_menu_horizontal
        else -> string.pspdf__settings_menu_vertical
      }
    }
    else -> 0
  }
}

/**
 * Returns the title for the related [SettingsMenuItemType]
 */
@StringRes
internal fun SettingsMenuItemType.getTitle(): Int {
  // Unlike getLabel, this does not depend on state, so the title stays fixed while the label
  // changes. Unlisted types get 0.
  return when (this) {
    SettingsMenuItemType.PAGE_TRANSITION ->
        string.pspdf__settings_menu_page_transition
    SettingsMenuItemType.SCROLL_DIRECTION ->
        string.pspdf__settings_menu_scroll_direction
    SettingsMenuItemType.PAGE_LAYOUT ->
        string.pspdf__settings_menu_page_layout
    else -> 0
  }
}
