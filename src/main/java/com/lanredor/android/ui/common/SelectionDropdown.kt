/*
 * Shows a labelled row whose trailing side shows the current selection's title and, when enabled,
 * opens a dropdown of all values on click. Choosing an item reports it through onSelected and
 * closes the menu; the shown title changes only when the caller passes a new selection.
 */
package com.lanredor.android.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ListItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun <T> SelectionDropdown(
    label: String,
    values: List<T>,
    selection: T,
    titleOfSelection: @Composable (T) -> String,
    onSelected: (T) -> Unit,
    enabled: Boolean = true,
) {
    // Kept across recompositions; opened by the row click, closed by dismissal or by choosing an
    // item.
    var isExpanded by remember { mutableStateOf(false) }

    // When disabled, no click handler is added, so the menu cannot open.
    ListItem(
        modifier = Modifier
            .run { if (enabled) clickable { isExpanded = true } else this },
        trailing = {
            EmphasisSurface(highEmphasis = enabled) {
                Text(titleOfSelection(selection))
            }
            DropdownMenu(
                expanded = isExpanded,
                onDismissRequest = { isExpanded = false },
            ) {
                // Items follow list order; an empty list gives an empty menu.
                values.forEach { value ->
                    DropdownMenuItem(
                        onClick = {
                            onSelected(value)
                            isExpanded = false
                        },
                    ) { Text(titleOfSelection(value)) }
                }
            }
        },
        text = {
            EmphasisSurface(highEmphasis = enabled) {
                Text(label)
            }
        },
    )
}
