/*
 * A trailing overflow button whose click sets a remembered flag that opens a dropdown; the menu
 * closes on an outside dismiss request, or when an item calls the dismiss lambda passed into
 * content.
 */
package com.lanredor.android.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R

/** A "more options" button opening a menu of [content]'s items; each item is given the menu's dismiss. */
@Composable
fun MoreMenuButton(modifier: Modifier = Modifier, content: @Composable ColumnScope.(dismiss: () -> Unit) -> Unit) {
    // remember keeps the open flag across recompositions, and it starts closed, so the menu
    // appears only after a tap.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier) {
        IconButton(onClick = { expanded = true }) {
            Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.more_options))
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The lambda handed to content resets the flag, so an item closes the menu by calling
            // it; an item that never calls it leaves the menu open.
            content { expanded = false }
        }
    }
}
