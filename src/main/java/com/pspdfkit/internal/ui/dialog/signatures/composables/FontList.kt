/*
 * Shows a scrolling list of fonts, where each row previews the typed signature in that font, or
 * the localized default signature text when the input is null or blank. The selection is kept
 * inside this composable and starts at the first font. A tap on a row updates that selection and
 * then reports the font through the callback. Rows that are not selected are drawn with the font
 * color faded toward the list background.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.pspdfkit.R
import com.pspdfkit.ui.fonts.Font

/**
 * This is the blend ratio toward the font color: with a white background and black text, each
 * channel becomes 255 × 0.7 ≈ 178, a light grey.
 */
private const val UNSELECTED_FONT_ALPHA = 0.3f

/**
 * A list of fonts for selection.
 */
@Composable
internal fun FontList(
    fonts: List<Font>,
    onFontSelected: (Font) -> Unit,
    modifier: Modifier = Modifier,
    fontColor: Int,
    typedSignature: String?,
) {
    val listState = rememberLazyListState()
    // This is set once from the first font and is null for an empty list, in which case no row is
    // highlighted.
    var selectedFont by remember { mutableStateOf(fonts.firstOrNull()) }

    val context = LocalContext.current
    // The background is read as an ARGB Int so blendARGB can mix it. It is the same resource the
    // list background uses.
    val backgroundColor = ContextCompat.getColor(context, R.color.pspdf__electronic_signature_font_select_bg_color)

    // Keyed on typedSignature, so the shown text is recomputed only when the signature changes.
    val textToDisplay by remember(typedSignature) {
        mutableStateOf(
            if (typedSignature.isNullOrBlank()) {
                context.getString(R.string.pspdf__signature)
            } else {
                typedSignature
            },
        )
    }

    LazyColumn(
        modifier = modifier
            .background(colorResource(R.color.pspdf__electronic_signature_font_select_bg_color))
            .padding(
                bottom = dimensionResource(R.dimen.pspdf__signatures_font_list_bottom_padding),
            ),
        state = listState,
    ) {
        // A row whose font has no default typeface gets no font family and uses the default. Every
        // row, including the last, is followed by a divider.
        items(fonts) { font ->
            FontItem(
                textToDisplay,
                selectedFont == font,
                {
                    // The local state is set before the callback, so the highlight moves whatever
                    // the caller does.
                    selectedFont = font
                    onFontSelected(font)
                },
                TextStyle(
                    // Use the full font color for the selected item and a color blended with the background for unselected ones.
                    color = Color(
                        if (selectedFont == font) {
                            fontColor
                        } else {
                            ColorUtils.blendARGB(
                                backgroundColor,
                                fontColor,
                                UNSELECTED_FONT_ALPHA,
                            )
                        },
                    ),
                    fontFamily = font.defaultTypeface?.let { FontFamily(it) },
                ),
                30.sp,
                12.sp,
            )
            Divider()
        }
    }
}
