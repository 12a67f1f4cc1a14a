/*
 * Builds the content of a custom stamp editor list as a function applied to a LazyListScope,
 * adding a preview item followed by an item holding date and time switches. The state holders come
 * from the caller and are shared with the preview. Toggling either switch stores its flag and
 * recomputes the subtitle from both flags. It then rebuilds pickerItem from the current color,
 * text, subtitle and the base stampPickerItem.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.utils.debugTestTag

/**
 * Because this class is a function type, an instance can be passed wherever a LazyListScope
 * builder lambda is expected. The MutableState fields belong to the caller, so writes made here
 * are visible to any other reader of the same holders.
 */
internal class CustomStampLazyColumnContent(
    val pickerValues: StampPickerValues,
    val density: Density,
    val componentWidth: MutableIntState,
    val context: Context,
    val stampPickerItem: StampPickerItem,
    val customColor: MutableIntState,
    val customText: MutableState<String>,
    val customSubtitle: MutableState<String>,
    val pickerItem: MutableState<StampPickerItem>,
    val styling: StampPickerStyling,
    val isDateChecked: MutableState<Boolean>,
    val isTimeChecked: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    /**
     * Adds exactly two items, in this order, so the preview always sits above the switches.
     */
    override fun invoke(listScope: LazyListScope) {
        // The preview gets the same state holders that the switch handlers below write to, so it
        // reads their latest values.
        listScope.item {
            CustomStampPreview(
                pickerValues,
                density,
                componentWidth,
                context,
                stampPickerItem,
                customColor,
                customText,
                customSubtitle,
                pickerItem
            )
        }

        listScope.item {
            // The 10dp horizontal padding applies to both switch rows together.
            Column(
                modifier = Modifier.padding(horizontal = 10.dp)
            ) {
                // SpaceBetween puts the label at the start of the full-width row and the switch at
                // the end.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The order in the handler matters. The flag is stored first so that getDate
                    // sees the new value. The subtitle is then stored before updatePickerItem
                    // reads it. For example, turning the date on while time is off calls
                    // getDate(context, true, false). Because both flags are always passed, the
                    // time setting carries into the new subtitle.
                    Text(text = stringResource(R.string.pspdf__date_switch))
                    // Adds tags for testing purpose
                    androidx.compose.material.Switch(
                        checked = isDateChecked.value,
                        onCheckedChange = {
                            isDateChecked.value = it
                            customSubtitle.value = StampPickerHelper.getDate(
                                context,
                                isDateChecked.value,
                                isTimeChecked.value
                            )
                            pickerItem.value = StampPickerHelper.updatePickerItem(
                                context,
                                customColor.intValue,
                                customText.value,
                                customSubtitle.value,
                                stampPickerItem
                            )
                        },
                        modifier = Modifier.debugTestTag("custom_stamp_date_switch"),
                        colors = androidx.compose.material.SwitchDefaults.colors(
                            checkedThumbColor = Color(styling.primaryColor),
                            checkedTrackColor = Color(styling.primaryColor)
                        )
                    )
                }
                // This row mirrors the date row, and only the flag it writes differs. The subtitle
                // is still derived from both flags, so toggling time keeps the current date
                // choice.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Only the checked thumb and track take styling.primaryColor, read as an ARGB
                    // int. The unchecked colors keep the SwitchDefaults values.
                    Text(text = stringResource(R.string.pspdf__time_switch))
                    // Adds tags for testing purpose
                    androidx.compose.material.Switch(
                        checked = isTimeChecked.value,
                        onCheckedChange = {
                            isTimeChecked.value = it
                            customSubtitle.value = StampPickerHelper.getDate(
                                context,
                                isDateChecked.value,
                                isTimeChecked.value
                            )
                            pickerItem.value = StampPickerHelper.updatePickerItem(
                                context,
                                customColor.intValue,
                                customText.value,
                                customSubtitle.value,
                                stampPickerItem
                            )
                        },
                        modifier = Modifier.debugTestTag("custom_stamp_time_switch"),
                        colors = androidx.compose.material.SwitchDefaults.colors(
                            checkedThumbColor = Color(styling.primaryColor),
                            checkedTrackColor = Color(styling.primaryColor)
                        )
                    )
                }
            }
        }
    }
}
