package com.pspdfkit.internal.ui.bookmarks

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * Colors are ARGB ints wrapped with Color(Int), and icons are drawable ids passed to
 * painterResource.
 */
internal data class BookmarkListBottomBarStyling(
    /**
     * Color used as a bookmark list background.
     */
    @ColorInt val backgroundColor: Int,

    /**
     * Add bookmark icon.
     */
    @DrawableRes val addIcon: Int,

    /**
     * Bookmark edit mode icon.
     */
    @DrawableRes val editingIcon: Int,

    /**
     * Color used as a bottom bar icon color.
     */
    @ColorInt val iconColor: Int,
)
