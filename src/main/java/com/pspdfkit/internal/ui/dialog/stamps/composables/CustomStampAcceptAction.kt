/*
 * Wraps an accept callback as a no-argument function that passes it whatever picker item is
 * current when invoked.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.runtime.MutableState
import com.pspdfkit.annotations.stamps.StampPickerItem

internal class CustomStampAcceptAction(
    val onStampAccepted: (StampPickerItem) -> Unit,
    val pickerItem: MutableState<StampPickerItem>
) :
    () -> Unit {
    override fun invoke() {
        onStampAccepted(pickerItem.value)
    }
}
