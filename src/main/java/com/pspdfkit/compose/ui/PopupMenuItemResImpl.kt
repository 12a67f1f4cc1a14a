package com.pspdfkit.compose.ui

import android.content.Context
import androidx.annotation.StringRes

/**
 * A menu item backed by a string resource. Use [PopupMenuItemResImpl] to show a single item in a [PopupMenu].
 *
 * @param context The context used to resolve the string resource.
 * @param textId The title/text of this menu item as string resource.
 * @param action The action performed when the user interacts with this menu item.
 */
data class PopupMenuItemResImpl(
    val context: Context,
    @StringRes val textId: Int,
    override val action: () -> Unit
) : PopupMenuItem {
    /**
     * The string is resolved once, at construction, with the context's configuration at that
     * moment. It is not a constructor property, so equals ignores it.
     */
    override val text: String = context.getString(textId)
}
