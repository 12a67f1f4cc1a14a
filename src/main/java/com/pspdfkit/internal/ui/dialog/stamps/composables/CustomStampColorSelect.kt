/*
 * Builds the click handler for a color swatch, which stores the chosen color and then rebuilds
 * pickerItem from that color and the current text and subtitle.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.pspdfkit.annotations.stamps.StampPickerItem

/**
 * customText and customSubtitle are read only when the lambda runs, so the rebuilt item uses their
 * latest values.
 */
internal fun customStampColorSelect(
    color: Int,
    context: Context,
    stampPickerItem: StampPickerItem,
    customColor: MutableIntState,
    customText: MutableState<String>,
    customSubtitle: MutableState<String>,
    pickerItem: MutableState<StampPickerItem>
): () -> Unit = {
    customColor.intValue = color
    pickerItem.value = StampPickerHelper.updatePickerItem(
        context,
        customColor.intValue,
        customText.value,
        customSubtitle.value,
        stampPickerItem
    )
}
