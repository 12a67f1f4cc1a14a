/*
 * Small layout helpers for Compose screens, each standing alone with no state shared between them.
 * One is a top bar whose back arrow reads as close. One sets how strongly content is drawn,
 * through the content alpha. The last two place content: one centres it and caps its width, the
 * other fills the screen and hands its content a uniform padding to apply.
 */
package com.lanredor.android.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.lanredor.android.R
import com.lanredor.android.ui.AppTheme

/** A top bar with a back button, the [title] and [actions]. */
@Composable
fun TopAppBarWithBackButton(
    title: String,
    onBack: () -> Unit,
    contentColor: Color,
    backgroundColor: Color,
    elevation: Dp,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The title is held to one line, and both colours are required, so callers choose the content
    // and background colours together.
    TopAppBar(
        title = { Text(title, maxLines = 1) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                // The arrow is labelled with the close string rather than back, so screen readers
                // announce it as closing the screen.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.close))
            }
        },
        actions = actions,
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        elevation = elevation,
    )
}

/** [content] in the full strength of the content colour when [highEmphasis], else dimmed. */
@Composable
fun EmphasisSurface(highEmphasis: Boolean = false, content: @Composable () -> Unit) {
    // Sets LocalContentAlpha for everything inside content, so Text and Icon there take the high
    // or medium Material alpha; the default false gives the dimmed medium level.
    CompositionLocalProvider(
        LocalContentAlpha provides if (highEmphasis) ContentAlpha.high else ContentAlpha.medium,
        content = content,
    )
}

/** [content] centred, no wider than a phone's screen on larger ones. */
@Composable
fun ResponsiveBox(content: @Composable BoxScope.() -> Unit) {
    // The outer box fills the width and aligns to the top centre, so content that would fill the
    // width is held to 600 dp and centred; on a 900 dp screen that leaves 150 dp on each side.
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        Box(Modifier.widthIn(max = 600.dp), content = content)
    }
}

/** A screen's content, padded from its edges. */
@Composable
fun ContentScaffold(content: @Composable (PaddingValues) -> Unit) {
    // The padding is not applied here: content receives AppTheme.spacing on all four sides as
    // PaddingValues and must apply it itself.
    Box(Modifier.fillMaxSize()) { content(PaddingValues(AppTheme.spacing)) }
}
