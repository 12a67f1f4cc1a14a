/*
 * Draws a small rounded bar centred at the top of a modal bottom sheet, inside a full-width box 4
 * dp tall with 8 dp top padding. The bar is drawn for any sheet state except fully expanded, and
 * the state defaults to half expanded.
 */
package com.lanredor.android.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Surface
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BottomSheetContent(bottomSheetValue:ModalBottomSheetValue = ModalBottomSheetValue.HalfExpanded){
    Box(
            modifier = Modifier
                                .padding(top = 8.dp)
                                .height(4.dp)
                                .fillMaxWidth(),
            contentAlignment = Alignment.Center  // This aligns the content inside the box to the center
    ) {
        when(bottomSheetValue){
            // When expanded, the box stays empty, so no bar shows, but its 4 dp height and 8 dp
            // padding still take up space.
            ModalBottomSheetValue.Expanded -> {

            }
            else -> {
                // RoundedCornerShape(50) rounds each corner by half the bar's size, so the 40 by 4
                // dp bar becomes a pill; its colour is the content colour for onSurface at 10
                // percent alpha.
                Surface(
                        shape = RoundedCornerShape(50),
                        color = contentColorFor(MaterialTheme.colors.onSurface).copy(alpha = 0.1f),
                        modifier = Modifier
                                           .align(alignment = Alignment.TopCenter)
                                           .fillMaxHeight()
                                           .width(40.dp)
                ){

                }
            }
        }
    }
}
/**
 * Uses the default half-expanded state, so the bar is shown.
 */
@Composable
fun BottomSheetPreview(){
    BottomSheetContent()
}
