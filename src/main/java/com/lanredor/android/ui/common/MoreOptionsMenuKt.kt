/*
 * Compose icon buttons that open a dropdown menu. IconMenuButton keeps the open or closed state
 * itself and hands the menu content a callback that closes the menu. MoreOptionsMenu is the same
 * button with the vertical-dots icon and a localized description.
 */
package com.lanredor.android.ui.common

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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R

@Composable
fun IconMenuButton(
    icon: ImageVector,
    contentDescription: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.(onDismiss: () -> Unit) -> Unit
) {
    // The state is kept across recompositions by remember but is not saved across configuration
    // changes, so an open menu closes when the activity is recreated.
    var isExpanded by remember { mutableStateOf(false) }

    IconButton(onClick = { isExpanded = true }, modifier = modifier) {
        Icon(imageVector = icon, contentDescription = contentDescription)

        // The DropdownMenu sits inside the button's content, so it is placed relative to the
        // button.
        DropdownMenu(expanded = isExpanded, onDismissRequest = { isExpanded = false }) {
            // Every menu item receives the same closer, so an item can hide the menu after it
            // acts.
            content { isExpanded = false }
        }
    }
}

@Composable
fun MoreOptionsMenu(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.(onDismiss: () -> Unit) -> Unit
) {
    // All arguments pass straight through; only the icon and its description are fixed here.
    IconMenuButton(
        icon = Icons.Filled.MoreVert,
        contentDescription = stringResource(R.string.more_options),
        modifier = modifier,
        content = content
    )
}
