/*
 * Shows one selectable font choice as a row with a radio button and a one-line sample drawn in the
 * given style. Its size starts at minFontSize and is changed after each text layout by comparing
 * the measured width with the screen width.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.pspdfkit.R

/**
 * Composable that displays single font available for the user. It also accommodates font scaling.
 */
@Composable
internal fun FontItem(
    text: String,
    isFontSelected: Boolean,
    onFontSelected: () -> Unit,
    fontStyle: TextStyle,
    maxFontSize: TextUnit,
    minFontSize: TextUnit,
) {
    val context = LocalContext.current
    // Held across recompositions so that each change made in onTextLayout recomposes the Text with
    // the new size, lays it out again and runs the callback once more.
    val fontSize = remember { mutableStateOf(minFontSize) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(id = R.dimen.pspdf__signatures_font_item_height))
            .padding(
                start = dimensionResource(id = R.dimen.pspdf__signatures_font_item_padding),
                end = dimensionResource(id = R.dimen.pspdf__signatures_font_item_padding),
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Selection state is owned by the caller; the button only shows isFontSelected and reports
        // clicks through onFontSelected.
        RadioButton(
            selected = isFontSelected,
            onClick = onFontSelected,
            colors =
            RadioButtonDefaults.colors(
                selectedColor = colorResource(R.color.pspdf__color),
            ),
        )
        // With maxLines = 1 the measured width is that of a single line, which is what the size
        // checks compare against the screen width.
        Text(
            text = text,
            modifier =
            Modifier.padding(
                start = dimensionResource(id = R.dimen.pspdf__signatures_font_item_text_padding),
            ),
            maxLines = 1,
            onTextLayout = { result ->
                val screenWidth = context.resources.displayMetrics.widthPixels

                if (result.size.width > screenWidth) {
                    // The result is fixed during this loop, so the size drops one sp per step
                    // until it is no longer above minFontSize.
                    while (result.size.width > screenWidth && fontSize.value > minFontSize) {
                        fontSize.value = fontSize.value.value.minus(1).sp
                    }
                } else if (result.size.width < screenWidth && fontSize.value < maxFontSize) {
                    // Grows by one sp per layout pass; for example, 12sp with a max of 16sp
                    // reaches 16sp after four passes while the text stays narrower than the
                    // screen.
                    fontSize.value = fontSize.value.value.plus(1).sp
                }
            },
            style =
            fontStyle.copy(fontSize = fontSize.value),
        )
    }
}
