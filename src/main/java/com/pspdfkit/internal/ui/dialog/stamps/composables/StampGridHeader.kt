/*
 * Builds the header shown above the stamp grid: a top row with a stamp icon and the create-stamp
 * label at the start, and the currently selected stamp plus a chevron at the end, followed by a
 * description line. All spacing comes from one StampPickerValues object made from the current
 * Context and Density. A preview function renders the header with a predefined stamp.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem

/**
 * A header composable that contains the "Create stamp" option and the callout to show the selected [StampPickerItem].
 *
 * @param modifier The [Modifier] to be applied to the header.
 * @param item The currently selected [StampPickerItem] to show in the header.
 */
@Composable
fun StampGridHeader(modifier: Modifier, item: StampPickerItem) {
    // Every padding and gap in this header reads from this single values object, created from the
    // composition's current Context and Density.
    val values = StampPickerValues(LocalContext.current, LocalDensity.current)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = values.horizontalPadding,
                top = values.horizontalPadding,
                end = values.verticalPadding,
            ),
    ) {
        // SpaceBetween keeps the create-stamp group at the start edge and the selected-stamp group
        // at the end edge, with free width between them, while CenterVertically lines the two
        // groups up even when they differ in height.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row {
                Icon(
                    painter = painterResource(id = R.drawable.pspdf__ic_stamp),
                    contentDescription = "",
                )
                // The icon-to-label gap reuses the horizontal padding value.
                Spacer(Modifier.width(values.horizontalPadding))
                Text(
                    text = stringResource(id = R.string.pspdf__create_stamp),
                )
            }
            // Top and bottom padding around the selected stamp add to this group's height, and so
            // to the row's height.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .padding(
                        top = values.verticalPadding,
                        bottom = values.verticalPadding,
                    ),
            ) {
                // The selected item is drawn by StampGridItem with a bare Modifier, so it gets no
                // size or padding from this call.
                StampGridItem(
                    Modifier,
                    item,
                )
                Icon(
                    painter = painterResource(R.drawable.pspdf__ic_chevron_right),
                    contentDescription = "",
                )
            }
        }

        // The description sits below the whole row, with header padding above and below it.
        Text(
            modifier = Modifier.padding(
                top = values.headerPadding,
                bottom = values.headerPadding,
            ),
            text = stringResource(id = R.string.pspdf__stamp_custom_description),
        )
    }
}

@Preview
@Composable
fun StampGridHeaderPreview() {
    // Builds a concrete item from the predefined APPROVED type using the preview's Context, so the
    // header has a stamp to show.
    val item = StampPickerItem.fromPredefinedType(
        LocalContext.current,
        PredefinedStampType.APPROVED,
    ).build()

    StampGridHeader(Modifier.fillMaxWidth(), item)
}
