/*
 * Draws the reader's overlay controls: a top bar that fades in and out, and a progression scrubber
 * pushed to the bottom of a full-width column. Reader state, theme and display options are
 * collected from the view model as Compose state, so any change recomposes this layout. The top
 * bar shows only outside fullscreen while inline navigation is enabled. Both parts take their
 * colours from the reader theme, which falls back to the Material primary colour when the theme
 * has no background.
 */
package com.lanredor.android.widgets

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.lanredor.android.R
import com.lanredor.android.data.AppSettings
import com.lanredor.android.ui.reading.ReaderViewModel
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues

@Composable
fun ReaderNavigator(viewModel: ReaderViewModel, navigatorKind: AppSettings.PublicationKind, onBack: () -> Unit) {
    val state by viewModel.state.collectAsState()
    val theme by viewModel.theme.collectAsState()
    val displayProgression by viewModel.alwaysDisplayProgression.collectAsState()
    // Starts as true, so the bar may appear until this flow first emits.
    val displayInlineNav by viewModel.displayInlineNav.collectAsState(initial = true)
    ProvideWindowInsets {
        Column(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            AnimatedVisibility(
                visible = !state.fullscreen && displayInlineNav,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                ReadingTopBar(
                    viewModel,
                    onBack,
                    theme.topBarColor(),
                    // Pads the bar on all sides by the system bars insets
                    Modifier.composed {
                        padding(
                            rememberInsetsPaddingValues(
                                LocalWindowInsets.current.systemBars,
                                applyStart = true,
                                applyTop = true,
                                applyEnd = true,
                                applyBottom = true
                            )
                        )
                    },
                    contentColor = theme.contentColor()
                )
            }
            // Vertical padding minus 40dp, floored at 20dp: a 50dp padding gives 10dp, which is
            // raised to 20dp, while 80dp gives 40dp.
            val defaultBottomNavigationHeight =
                ((dimensionResource(id = R.dimen.r2_navigator_epub_vertical_padding)
                        - 40.dp)
                    .coerceAtLeast(20.dp))

            val systemBars = LocalWindowInsets.current.systemBars
            // The pixel inset is converted to dp and raised to at least the default: 48px at
            // density 2 is 24dp and is kept, while a zero inset falls back to the default.
            val bottomInset = with(LocalDensity.current) { systemBars.bottom.toDp() }
                .coerceAtLeast(defaultBottomNavigationHeight)

            // Weight 1 takes the column's leftover height, pushing the scrubber to the bottom.
            Spacer(modifier = Modifier.weight(1f))
            // The first flag is true unless fullscreen hides progression; the second is true for
            // every kind except EPUB; the third matches the top bar's visibility.
            ReaderProgressionLayout(
                viewModel,
                ScrubberState.Inline(
                    !state.fullscreen || displayProgression,
                    navigatorKind != AppSettings.PublicationKind.EPUB,
                    !state.fullscreen && displayInlineNav,
                    theme.topBarColor(),
                    theme.contentColor(),
                    bottomInset
                )
            )
        }
    }
}

/**
 * background is a nullable packed colour int; without it, the theme's primary colour is used.
 */
@Composable
private fun ReaderViewModel.Theme.topBarColor(): Color = background?.let { Color(it) }
    ?: MaterialTheme.colors.primary

@Composable
private fun ReaderViewModel.Theme.contentColor(): Color = if (background != null) {
    if (dark) Color.White else Color.Black
} else {
    contentColorFor(topBarColor())
}
