/*
 * Draws a bottom sheet's drag handle in Compose: a full-width box with 8 dp above and below
 * centres a rounded bar 32 dp wide and 4 dp high.
 */
package com.lanredor.android.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The bar at the top of a bottom sheet that shows it can be dragged. */
@Composable
fun DragHandle() {
    // The bar's colour follows the system's dark setting, not the Material theme: white on dark
    // and black on light, drawn below at 40% opacity.
    val onSurface = if (isSystemInDarkTheme()) Color.White else Color.Black
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        Box(
            Modifier.size(width = 32.dp, height = 4.dp)
                .background(onSurface.copy(alpha = 0.4f), RoundedCornerShape(2.dp))
        )
    }
}
