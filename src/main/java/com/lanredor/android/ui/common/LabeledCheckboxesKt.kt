package com.lanredor.android.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Checkbox
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ListItem
import androidx.compose.material.RadioButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lanredor.android.ui.AppTheme

/** List item with a leading checkbox; tapping anywhere on the item toggles it. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
public fun LabeledCheckbox(checked: Boolean, label: String, onCheckedChange: (Boolean) -> Unit) {
    // Holds no state: the item tap and the checkbox both report the negation of checked, so the
    // caller must store it and pass it back, or the box never changes.
    ListItem(
        modifier = Modifier.clickable { onCheckedChange(!checked) },
        icon = {
            Checkbox(checked = checked, onCheckedChange = onCheckedChange)
        },
        text = {
            Text(label)
        }
    )
}

/** Row with a radio button followed by its label; tapping anywhere on the row selects it. */
@Composable
public fun ClickableLabeledRow(selected: Boolean, label: String, onClick: () -> Unit) {
    // Row and button share onClick, so a tap on either fires it once; it fires even when already
    // selected.
    Row(modifier = Modifier.clickable { onClick() }) {
        RadioButton(selected = selected, onClick = onClick)
        Spacer(Modifier.width(AppTheme.spacing))
        Text(label)
    }
}

/** List item with a trailing switch; tapping anywhere on the item toggles it. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
public fun LabeledToggleCheckbox(checked: Boolean, label: String, onCheckedChange: (Boolean) -> Unit) {
    // Same rule as LabeledCheckbox: the caller owns the state, and an item tap sends !checked,
    // matching the switch.
    ListItem(
        modifier = Modifier.clickable { onCheckedChange(!checked) },
        trailing = {
            Switch(checked = checked, onCheckedChange = onCheckedChange)
        },
        text = {
            Text(label)
        }
    )
}
