/*
 * Builds the text field's change handler, which caps the text and rebuilds pickerItem from it
 * together with the current color and subtitle.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.pspdfkit.annotations.stamps.StampPickerItem

/**
 * Extra input is silently truncated: pasting 50 characters keeps the first 40. The stored,
 * truncated value is what gets passed to updatePickerItem.
 */
internal fun customStampTextChange(
    context: Context,
    stampPickerItem: StampPickerItem,
    customText: MutableState<String>,
    customColor: MutableIntState,
    customSubtitle: MutableState<String>,
    pickerItem: MutableState<StampPickerItem>
): (it: String) -> Unit = {
    // Custom stamp text is limited to 40 characters.
    customText.value = it.take(40)
    pickerItem.value = StampPickerHelper.updatePickerItem(
        context,
        customColor.intValue,
        customText.value,
        customSubtitle.value,
        stampPickerItem
    )
}
