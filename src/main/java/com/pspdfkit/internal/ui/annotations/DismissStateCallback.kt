/*
 * Adapts a delete callback to the confirmStateChange hook of a swipe dismiss state for one list
 * item.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.material.DismissValue
import com.pspdfkit.internal.views.outline.annotations.ListItem

internal class DismissStateCallback(private val onDeleteConfirmed: (ListItem) -> Unit, private val listItem: ListItem) : (DismissValue) -> Boolean {
    override fun invoke(it: DismissValue): Boolean {
        if (it == DismissValue.DismissedToStart) onDeleteConfirmed(listItem)
        // Every state change is accepted, whether or not it triggered a delete.
        return true
    }
}
