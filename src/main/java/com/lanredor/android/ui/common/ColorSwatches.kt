/*
 * Draws circular, clickable color swatches: ColorGrid packs four colors into a 2x2 block inside
 * one circle, while ColorSwatch fills a circle with one color. Both draw an outline in the
 * colorPrimary resource, 2.dp wide when selected and 0.dp otherwise, and pass taps to the caller's
 * onClick. Outer and cell sizes come from ChipIconColors.
 */
package com.lanredor.android.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.lanredor.android.R
import com.lanredor.android.ui.ChipIconColors

/**
 * Fewer than four colors makes require throw IllegalArgumentException; colors past the fourth are
 * ignored.
 */
@Composable
fun ColorGrid(
    colors: List<Color>,
    isSelected: Boolean = false,
    onClick: () -> Unit = {}
) {
    // The grid shows the first four colors as a 2x2 block.
    require(colors.size >= 4)

    // A 0.dp width keeps the border modifier in the chain but draws no visible ring.
    val dpBorderThickness = if (isSelected) 2.dp else 0.dp
    val shape = CircleShape
    // clip comes before border and clickable, so the four square cells are cut to the circle and
    // the border is drawn over them.
    Column(
        modifier = Modifier
            .size(ChipIconColors.swatchSize)
            .clip(shape)
            .border(
                width = dpBorderThickness,
                color = colorResource(id = R.color.colorPrimary),
                shape = shape
            )
            .clickable(onClick = onClick)
    ) {
        // The cells fill left to right, top to bottom: colors[0] and colors[1] on the top row,
        // colors[2] and colors[3] below.
        Row {
            Spacer(
                modifier = Modifier
                    .size(ChipIconColors.swatchCellSize)
                    .background(colors[0])
            )
            Spacer(
                modifier = Modifier
                    .size(ChipIconColors.swatchCellSize)
                    .background(colors[1])
            )
        }
        Row {
            Spacer(
                modifier = Modifier
                    .size(ChipIconColors.swatchCellSize)
                    .background(colors[2])
            )
            Spacer(
                modifier = Modifier
                    .size(ChipIconColors.swatchCellSize)
                    .background(colors[3])
            )
        }
    }
}

@Composable
fun ColorSwatch(
    color: Color,
    isSelected: Boolean = false,
    onClick: () -> Unit = {}
) {
    val dpBorderThickness = if (isSelected) 2.dp else 0.dp

    val shape = CircleShape
    Column {
        // Here background follows clip, so the fill is circular, and border follows background, so
        // the ring is drawn on top of the fill.
        Spacer(
            modifier = Modifier
                .size(ChipIconColors.swatchSize)
                .clip(shape)
                .background(color)
                .border(
                    width = dpBorderThickness,
                    color = colorResource(id = R.color.colorPrimary),
                    shape = shape
                )
                .clickable(onClick = onClick)
        )
    }
}
