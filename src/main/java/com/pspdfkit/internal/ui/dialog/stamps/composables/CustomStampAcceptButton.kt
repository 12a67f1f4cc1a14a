/*
 * Shows a floating action button that, when tapped, passes the current picker item to the accept
 * callback, using colors from the given styling.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.annotations.stamps.StampPickerItem

@Composable
private fun AnimatedVisibilityScope.CustomStampAcceptButton(
    styling: StampPickerStyling,
    onStampAccepted: (StampPickerItem) -> Unit,
    pickerItem: MutableState<StampPickerItem>
) {
    val backgroundColor = Color(styling.customStampAcceptIconBackgroundColor)
    // Keyed on the callback and the state holder, so recompositions reuse one lambda. It reads
    // pickerItem.value at click time, so it sends the latest item.
    val onAccept = remember(onStampAccepted, pickerItem) {
        { onStampAccepted(pickerItem.value) }
    }
    FloatingActionButton(
        onClick = onAccept,
        backgroundColor = backgroundColor
    ) {
        // If the styling has no icon, the button renders with no content.
        styling.customStampAcceptIcon?.toBitmap()?.asImageBitmap()?.let {
            Icon(bitmap = it, contentDescription = "", tint = Color(styling.customStampAcceptIconColor))
        }
    }
}
