/*
 * Builds a custom stamp. The screen shows a bitmap preview of the stamp, a title field of up to 40
 * characters, a row of color swatches sized from the screen's measured width, and date and time
 * checkboxes that set the subtitle. Every edit (text, color, date or time) writes its own state
 * first and then rebuilds the saveable pickerItem through StampPickerHelper.createStampPickerItem
 * from the original stampPickerItem plus all current values. The preview is drawn from that item.
 * The accept button appears only once the title is non-empty and passes the current pickerItem to
 * onStampAccepted.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.annotations.drawing.StampDrawable
import com.pspdfkit.utils.debugTestTag

/**
 * Number of swatches the size calculation fits across the measured width. The row creates one
 * swatch per color the helper returns, so any extra colors extend past the width and are reached
 * by scrolling the LazyRow.
 */
internal const val NUM_COLUMNS = 5
internal const val PADDING_HORIZONTAL = 10

/**
 * Margin on each side of the swatch row, which is why the size calculation subtracts it twice.
 */
private const val COLOR_PICKER_MARGIN_DP = 16
/**
 * An edit that would exceed this length is dropped whole, not truncated. For example, pasting 50
 * characters into an empty field leaves it empty.
 */
private const val MAX_TITLE_LENGTH = 40

/**
 * Gap between neighboring swatches. It is subtracted NUM_COLUMNS - 1 times, once per gap between
 * five items.
 */
private val COLOR_PICKER_ITEM_SPACING = 4.dp

/**
 * Callers own navigation: onBackClick is only wired to the app bar icon, and onStampAccepted only
 * to the floating button.
 */
@Composable
fun CustomStampCreatorComposable(
    title: String,
    stampPickerItem: StampPickerItem?,
    onBackClick: () -> Unit,
    onStampAccepted: (StampPickerItem) -> Unit,
    styling: StampPickerStyling,
    modifier: Modifier,
) {
    val context = LocalContext.current
    // Recreated on every recomposition from the current context and density; it supplies the
    // paddings used throughout the layout.
    val pickerValues = StampPickerValues(context, LocalDensity.current)
    // Holds the latest built item and survives configuration changes. Rebuilds always start from
    // the stampPickerItem parameter, not from this value, so each edit reapplies all current text,
    // subtitle and color to the same base.
    var pickerItem by rememberSaveable { mutableStateOf(stampPickerItem) }
    var customText by rememberSaveable { mutableStateOf("") }
    var isDateChecked by rememberSaveable { mutableStateOf(false) }
    var isTimeChecked by rememberSaveable { mutableStateOf(false) }
    // Computed once, with both flags false, when first remembered; after that it changes only
    // inside the checkbox handlers.
    var customSubtitle by rememberSaveable {
        mutableStateOf(StampPickerHelper.getDate(context, isDateChecked, isTimeChecked))
    }
    // Stays 0 until a swatch is tapped, so text and checkbox edits made earlier pass 0 as the
    // color.
    var customColor by rememberSaveable { mutableIntStateOf(0) }
    val density = LocalDensity.current
    // Plain remember, not saveable, because it is re-measured after every layout. It is 0 in
    // pixels until the first layout reports a width, so the first swatch size is computed from a
    // zero width.
    var componentWidth by remember { mutableIntStateOf(0) }

    // The measured width is used to size the color picker items. The callback is remembered so the
    // modifier keeps the same lambda across recompositions.
    Scaffold(
        // The measured width is used to size the color picker items.
        modifier =
            modifier.onGloballyPositioned(
                remember { { coordinates: LayoutCoordinates -> componentWidth = coordinates.size.width } },
            ),
        topBar = {
            TopAppBar(
                title = { Text(text = title) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null)
                    }
                },
                backgroundColor = Color(styling.primaryColor),
            )
        },
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            Column {
                // Rebuilt on every recomposition from the current subtitle and item. When the
                // helper returns null, the preview, text field and divider are all left out.
                val stampDrawable: StampDrawable? =
                    StampPickerHelper.createStampDrawable(
                        context,
                        customSubtitle,
                        pickerItem,
                    )
                // toBitmap renders the drawable at its intrinsic size, so the preview's dimensions
                // follow the stamp drawable.
                val stampBitmap = stampDrawable?.toBitmap()?.asImageBitmap()

                if (stampBitmap != null) {
                    Image(
                        bitmap = stampBitmap,
                        contentDescription = stampPickerItem?.title,
                        modifier =
                            Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(pickerValues.verticalPadding),
                    )

                    BasicTextField(
                        value = customText,
                        onValueChange = { text ->
                            if (text.length <= MAX_TITLE_LENGTH) {
                                customText = text
                                // Uses customText just assigned above, so the rebuilt item carries
                                // the new title together with the current subtitle and color.
                                pickerItem =
                                    StampPickerHelper.createStampPickerItem(
                                        context,
                                        stampPickerItem,
                                        customText,
                                        customSubtitle,
                                        customColor,
                                    )
                            }
                        },
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(
                                    start = pickerValues.horizontalPadding,
                                    top = pickerValues.verticalPadding,
                                    end = pickerValues.horizontalPadding,
                                ),
                        textStyle =
                            TextStyle(
                                color = Color(styling.textColor)
                            ),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        singleLine = true,
                        decorationBox = { innerTextField ->
                            Box(
                                modifier =
                                    Modifier.background(
                                        if (customText.isEmpty()) {
                                            // A faint tint of the primary color marks the empty
                                            // field. It disappears as soon as one character is
                                            // typed.
                                            Color(styling.primaryColor).copy(alpha = 0.1f)
                                        } else {
                                            Color.Transparent
                                        },
                                    ),
                            ) {
                                innerTextField()
                            }
                        },
                    )

                    Divider(
                        modifier =
                            Modifier.padding(
                                start = pickerValues.horizontalPadding,
                                top = pickerValues.verticalPadding,
                                end = pickerValues.horizontalPadding,
                            ),
                    )
                }

                // Both the swatches and the checkboxes sit in one horizontal list, so the
                // checkboxes start to the right of the swatch row and are reached by scrolling.
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Worked example: 1080 px at density 2.75 is about 392.7 dp; minus 32 dp of
                    // margins and 16 dp of gaps leaves 344.7 dp, divided by 5 gives about 68.9 dp
                    // per swatch.
                    item {
                        // Fits NUM_COLUMNS color items into the measured width.
                        val colorItemSize =
                            with(density) {
                                (
                                    componentWidth.toDp() - (COLOR_PICKER_MARGIN_DP * 2).dp -
                                        COLOR_PICKER_ITEM_SPACING * (NUM_COLUMNS - 1)
                                ) / NUM_COLUMNS
                            }
                        Row(
                            modifier = Modifier.padding(horizontal = COLOR_PICKER_MARGIN_DP.dp),
                            horizontalArrangement = Arrangement.spacedBy(COLOR_PICKER_ITEM_SPACING),
                        ) {
                            // Every color from the helper gets a swatch of the same computed size,
                            // all of them in this one row.
                            StampPickerHelper.getCustomStampColors(context).forEach { color ->
                                Box(
                                    modifier =
                                        Modifier
                                            .size(colorItemSize)
                                            .background(Color(color))
                                            .clickable {
                                                // The color is stored before the rebuild so that the
                                                // new item is created with it rather than the
                                                // previous color.
                                                customColor = color
                                                pickerItem =
                                                    StampPickerHelper.createStampPickerItem(
                                                        context,
                                                        stampPickerItem,
                                                        customText,
                                                        customSubtitle,
                                                        customColor,
                                                    )
                                            },
                                )
                            }
                        }
                    }
                    item {
                        Column(modifier = Modifier.padding(horizontal = pickerValues.horizontalPadding)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Each handler runs in a fixed order: flag, then subtitle, then
                                // item. The item must be rebuilt after the subtitle or it would
                                // carry the old date text.
                                Checkbox(
                                    checked = isDateChecked,
                                    onCheckedChange = { checked ->
                                        isDateChecked = checked
                                        customSubtitle = StampPickerHelper.getDate(context, isDateChecked, isTimeChecked)
                                        pickerItem =
                                            StampPickerHelper.createStampPickerItem(
                                                context,
                                                stampPickerItem,
                                                customText,
                                                customSubtitle,
                                                customColor,
                                            )
                                    },
                                )
                                // The label is a live sample of the date-only format, produced by
                                // the same helper that builds the subtitle.
                                Text(
                                    text = StampPickerHelper.getDate(context, true, false),
                                    color = Color(styling.textColor),
                                )
                            }
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Checkbox(
                                    checked = isTimeChecked,
                                    onCheckedChange = { checked ->
                                        isTimeChecked = checked
                                        customSubtitle = StampPickerHelper.getDate(context, isDateChecked, isTimeChecked)
                                        pickerItem =
                                            StampPickerHelper.createStampPickerItem(
                                                context,
                                                stampPickerItem,
                                                customText,
                                                customSubtitle,
                                                customColor,
                                            )
                                    },
                                )
                                // Sample of the time-only format, shown next to the time checkbox.
                                Text(
                                    text = StampPickerHelper.getDate(context, false, true),
                                    color = Color(styling.textColor),
                                )
                            }
                        }
                    }
                }
            }

            // Tied to customText, so a stamp can only be accepted after a title has been typed,
            // and therefore after pickerItem has been rebuilt at least once.
            AnimatedVisibility(
                visible = customText.isNotEmpty(),
                modifier =
                    Modifier
                        .align(Alignment.BottomEnd)
                        .padding(
                            end = pickerValues.fabPadding,
                            bottom = pickerValues.fabPadding,
                        )
                        .debugTestTag("fab_accept_custom_stamp"),
            ) {
                FloatingActionButton(
                    onClick = { pickerItem?.let { onStampAccepted(it) } },
                    backgroundColor = Color(styling.primaryColor),
                ) {
                    Icon(imageVector = Icons.Filled.Check, contentDescription = null)
                }
            }
        }
    }
}

@Preview
@Composable
fun CustomStampCreatorComposablePreview() {
    // Arguments are passed positionally to StampPickerStyling only to render the preview.
    val stampPickerStyling = StampPickerStyling(98, 0, 5049, 7199, 6425, null)

    // Renders the screen with the predefined APPROVED stamp and no-op callbacks, so buttons have
    // no effect in the preview.
    CustomStampCreatorComposable(
        title = "Create Stamp",
        stampPickerItem = StampPickerItem.fromPredefinedType(LocalContext.current, PredefinedStampType.APPROVED).build(),
        onBackClick = {  },
        onStampAccepted = {  },
        styling = stampPickerStyling,
        modifier = Modifier.fillMaxSize(),
    )
}
