/*
 * Extension functions that map outline theme values into styling objects for the bookmark list
 * bottom bar and its items. The bottom bar's editing icon is the done icon when isDoneMode is true
 * and the edit icon otherwise.
 */
package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.utilities.ColorUtils

/**
 * Builds the bottom bar styling from the theme configuration.
 */
internal fun OutlineViewThemeConfiguration.getBookmarkListBottomBarStyling(isDoneMode: Boolean) =
    BookmarkListBottomBarStyling(
        backgroundColor = bookmarksBarBackgroundColor,
        addIcon = bookmarksAddIcon,
        editingIcon = if (isDoneMode) bookmarksDoneIcon else bookmarksEditIcon,
        iconColor = bookmarksBarIconColor
    )

/**
 * The sub-text color has no theme value of its own: ColorUtils.brightenColor derives it from
 * defaultTextColor, so changing the text color changes both.
 */
internal fun OutlineViewThemeConfiguration.getBookmarkListItemStyling() = BookmarkListItemStyling(
    dragHandleIcon = bookmarksDragHandleIcon,
    defaultTextColor = defaultTextColor,
    defaultSubTextColor = ColorUtils.brightenColor(defaultTextColor),
    accentColor = bookmarksCurrentPageColor
)
