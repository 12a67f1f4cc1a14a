package com.pspdfkit.compose.ui

/**
 * A menu item implementation. Use [PopupMenuItemImpl] to show a single item in a [PopupMenu].
 *
 * @param text The title/text of this menu item.
 * @param action The action performed when the user interacts with this menu item.
 */
data class PopupMenuItemImpl(
    override val text: String,
    override val action: () -> Unit
) : PopupMenuItem
