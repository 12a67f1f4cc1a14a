/*
 * Draws a Material floating action button that shows a drawable resource as its icon. The caller
 * supplies the tint, background colour and resting elevation, and each click goes straight to the
 * caller's onClick.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.annotation.DrawableRes
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.FloatingActionButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

@Composable
internal fun SignaturesFab(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int,
    tint: Color,
    backgroundColor: Color,
    elevation: Dp,
    onClick: () -> Unit
) {
    // Only the default elevation is overridden, so the pressed, hovered and focused elevations
    // keep the FloatingActionButtonDefaults values.
    FloatingActionButton(
        onClick = onClick,
        modifier = modifier,
        backgroundColor = backgroundColor,
        elevation = FloatingActionButtonDefaults.elevation(defaultElevation = elevation)
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = "",
            tint = tint
        )
    }
}
