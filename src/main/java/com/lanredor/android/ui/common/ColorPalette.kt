package com.lanredor.android.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The colours offered, as the "#RRGGBB" text the picker hands back. */
val paletteColors = listOf(
    "#000000", "#424242", "#9E9E9E", "#FFFFFF",
    "#B71C1C", "#E65100", "#F9A825", "#FFF8E1",
    "#1B5E20", "#0D47A1", "#4A148C", "#E3F2FD",
)

/** A grid of colour swatches; a tap picks the colour. */
@Composable
fun ColorPalette(onColorPick: (String) -> Unit) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        paletteColors.chunked(4).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { color ->
                    ColorSwatch(Color(android.graphics.Color.parseColor(color))) { onColorPick(color) }
                }
            }
        }
    }
}
