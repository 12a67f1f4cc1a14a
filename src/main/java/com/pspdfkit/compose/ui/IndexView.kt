/*
 * Draws a small text label centred in its enclosing box, such as an index shown over content.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun BoxScope.IndexView(index: String, paddingValues: PaddingValues) {
    // Modifier order matters here: the outer padding stays transparent, the translucent rounded
    // background fills only what lies inside it, and the 12 by 6 dp inner padding keeps the text
    // off that background's edge.
    Text(
        text = index,
        modifier = Modifier
            .padding(paddingValues)
            .background(Color(0x80000000), RoundedCornerShape(10.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .align(Alignment.Center),
        color = Color.White,
        fontSize = 12.sp
    )
}
