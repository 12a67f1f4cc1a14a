/*
 * Wraps one list item and its click handler into a no-argument click lambda.
 */
package com.pspdfkit.internal.ui.annotations

import com.pspdfkit.internal.views.outline.annotations.ListItem

internal class ItemClickAction(private val onItemClick: (ListItem) -> Unit, private val listItem: ListItem) : () -> Unit {
    override fun invoke() {
        onItemClick(listItem)
    }
}
