/*
 * Wraps Material's TopAppBar with a back arrow as its navigation icon and passes the title,
 * actions, colour and elevation straight through; the primary colour and 4 dp elevation are only
 * defaults.
 */
package com.lanredor.android.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.lanredor.android.R

/** A top bar with [title], a back button calling [onBack], and [actions] at its end. */
@Composable
fun NavigationTopBar(
    title: String,
    onBack: () -> Unit,
    backgroundColor: Color = MaterialTheme.colors.primary,
    elevation: Dp = 4.dp,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The title may wrap past one line, and the content colour is left to TopAppBar's default,
    // which it derives from the background colour.
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                // The auto-mirrored arrow points the other way in right-to-left layouts, and
                // screen readers announce it with the back string.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
            }
        },
        actions = actions,
        backgroundColor = backgroundColor,
        elevation = elevation,
    )
}
