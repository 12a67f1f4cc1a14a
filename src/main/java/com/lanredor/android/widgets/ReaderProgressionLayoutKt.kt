/*
 * Shows a reader's position as a text label and a back/slider/forward bar, and turns slider drags
 * into navigation. ReaderProgressionLayout keeps one locator state that two sources write: the
 * view model's state flow and slider position lookups. It packs that state and the view model's
 * navigation callbacks into one input. The scrubber state then picks a plain column, a bottom
 * panel with fading parts, or nothing. The view model is read directly, without collection, for
 * canGoBack and canGoForward.
 */
package com.lanredor.android.widgets

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.lanredor.android.ui.AppTheme
import com.lanredor.android.ui.ChipIconColors
import com.lanredor.android.ui.common.EmphasisSurface
import com.lanredor.android.ui.reading.ReaderViewModel

import extensions.modifyIf

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.services.locateProgression

/**
 * Reading progression controls for [scrubberState], driven by [viewModel].
 *
 * Dragging the slider only moves a pending [Locator]; the reader jumps to it once the drag ends.
 */
@Composable
fun ReaderProgressionLayout(
    viewModel: ReaderViewModel,
    scrubberState: ScrubberState,
    modifier: Modifier = Modifier,
) {
    // Lookups and the end-of-drag jump run in this composition-bound scope, so they are cancelled
    // if the layout leaves composition.
    val scope = rememberCoroutineScope()

    // Position shown by the controls: follows the reader, and the slider while it is dragged.
    var locator by remember { mutableStateOf<Locator?>(null) }

    // Latest position lookup started by the slider, if any.
    val lookupJob = remember { mutableStateOf<Job?>(null) }

    // Keyed on viewModel, so collection restarts only when a different view model is passed. While
    // a drag is in progress, a reader update can still overwrite the locator that the slider set.
    LaunchedEffect(viewModel) {
        viewModel.state.map { it.locator }.distinctUntilChanged()
            .collect { locator = it }
    }

    // Rebuilt on every recomposition. Its lambdas capture scope, lookupJob and the locator
    // delegate, so they always read and write the current values.
    val input = ReaderProgressionLayoutInput(
        locator,
        { viewModel.formatProgression(it) },
        { progression ->
            lookupJob.value?.cancel()
            // Example: drags to 0.30 and then 0.35 start two jobs. The first is cancelled, so only
            // the lookup for 0.35 should set the pending position. A job that has already finished
            // is not affected by cancel.
            lookupJob.value = scope.launch {
                // The lookup is launched, not awaited, so the pending position trails the thumb
                // until it resolves. A newer lookup cancels the previous one.
                locator = viewModel.publication.locateProgression(progression)
            }
        },
        {
            // End of the drag: once the last lookup resolves, move the reader to the pending position.
            val pending = lookupJob.value
            // The job is read before launching, so the wait targets the lookup that was current
            // when the drag ended. With no lookup, the reader goes straight to the shown locator.
            scope.launch {
                // join also returns if that lookup was cancelled. In that case the locator holds
                // whatever was last written.
                pending?.join()
                // Read after the wait so the resolved position is used. A null locator means no
                // navigation happens.
                locator?.let { viewModel.go(it) }
            }
        },
        viewModel.canGoBack,
        { viewModel.goBack() },
        viewModel.canGoForward,
        { viewModel.goForward() },
    )

    // Hidden renders the plain label-and-bar column, and Inline renders the panel. Any other
    // scrubber state renders nothing.
    when (scrubberState) {
        ScrubberState.Hidden ->
            ProgressionContent(
                input = input,
                modifier = modifier
            )
        is ScrubberState.Inline ->
            ProgressionPanel(
                input = input,
                state = scrubberState,
                viewModel = viewModel,
                modifier = modifier
            )
        else -> {}
    }
}

/**
 * Stacks the label above the bar with no animation or background.
 */
@Composable
private fun ProgressionContent(input: ReaderProgressionLayoutInput, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        ProgressionLabel(
            locator = input.locator,
            formatProgression = input.formatProgression
        )

        // With no locator or no total progression, the thumb sits at the start. A value of 0.42
        // places it 42% along the slider's default 0 to 1 range.
        val progression = input.locator?.locations?.totalProgression ?: 0.0

        ProgressionBar(
            progression = progression,
            onProgressionChange = input.onProgressionChange,
            onProgressionChangeFinished = input.onProgressionChangeFinished,
            canGoBack = input.canGoBack,
            goBack = input.goBack,
            canGoForward = input.canGoForward,
            goForward = input.goForward,
        )
    }
}

/**
 * Bottom panel with a fading progression bar and a progression label, each shown according to
 * [state].
 */
@Composable
private fun ProgressionPanel(
    input: ReaderProgressionLayoutInput,
    state: ScrubberState.Inline,
    viewModel: ReaderViewModel,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier goes on the inner column, so this outer column only pushes the panel
    // to the bottom.
    Column(verticalArrangement = Arrangement.Bottom) {
        // Makes state.contentColor the default content color below, which the icons pick up.
        CompositionLocalProvider(LocalContentColor provides state.contentColor) {
            // Background comes before padding, so the gradient spans the full height, including
            // the bottom padding. Example: with 24dp bottom padding, the panel is 144dp tall and
            // its content sits above the lowest 24dp.
            Column(
                modifier = modifier
                    .height(120.dp + state.bottomPadding)
                    .fillMaxWidth()
                    // Gradient behind the bar, only while the bar is shown.
                    .modifyIf(state.sliderVisible) {
                        // Goes from transparent at the top, through 90% opacity, to the solid
                        // background color at the bottom edge.
                        background(
                            Brush.verticalGradient(
                                listOf(
                                    Color.Transparent,
                                    state.backgroundColor.copy(alpha = 0.9f),
                                    state.backgroundColor,
                                )
                            )
                        )
                    }
                    .padding(bottom = state.bottomPadding),
                verticalArrangement = Arrangement.Bottom,
            ) {
                // The gradient switches on and off at once, while the bar fades in and out.
                AnimatedVisibility(
                    visible = state.sliderVisible,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    ProgressionBar(
                        progression = input.locator?.locations?.totalProgression ?: 0.0,
                        onProgressionChange = input.onProgressionChange,
                        onProgressionChangeFinished = input.onProgressionChangeFinished,
                        canGoBack = input.canGoBack,
                        goBack = input.goBack,
                        canGoForward = input.canGoForward,
                        goForward = input.goForward
                    )
                }
                // Shown independently of the bar, so the label can remain after the bar hides.
                AnimatedVisibility(
                    visible = state.positionVisible,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    // The label gets its own background when the bar's gradient is not there.
                    val labelColor = if (state.positionBackground && !state.sliderVisible) {
                        // 80% opacity so page content behind the label stays faintly visible.
                        MaterialTheme.colors.surface.copy(alpha = 0.8f)
                    } else {
                        Color.Transparent
                    }
                    // The integer is a corner percentage, not dp.
                    Surface(
                        shape = RoundedCornerShape(20),
                        color = labelColor,
                    ) {
                        // Formats through the view model directly rather than through the input's
                        // formatter.
                        ProgressionLabel(
                            locator = input.locator,
                            formatProgression = { viewModel.formatProgression(it) },
                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Public, so it can be used outside this layout.
 */
@Composable
fun ProgressionLabel(
    locator: Locator?,
    formatProgression: (Locator) -> String,
    modifier: Modifier = Modifier,
) {
    // A null locator gives an empty text. The label still lays out rather than disappearing.
    val text = locator?.let { formatProgression(it) } ?: ""
    ProgressionText(
        text = text,
        modifier = modifier
    )
}

@Composable
private fun ProgressionText(text: String, modifier: Modifier = Modifier) {
    EmphasisSurface(true) {
        Text(
            text = text,
            modifier = modifier,
            style = MaterialTheme.typography.caption
        )
    }
}

/** Back / slider / forward bar. */
@Composable
private fun ProgressionBar(
    progression: Double,
    onProgressionChange: (Double) -> Unit,
    onProgressionChangeFinished: () -> Unit,
    canGoBack: Boolean,
    goBack: () -> Unit,
    canGoForward: Boolean,
    goForward: () -> Unit,
) {
    // The slider's weight gives it all the width left between the two buttons.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(
            icon = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Go back",
            enabled = canGoBack,
            onClick = goBack
        )

        // Narrowed to Float for the Slider and widened back to Double for the callback.
        // onValueChange fires on every move, and onValueChangeFinished fires once when the drag
        // ends.
        Slider(
            value = progression.toFloat(),
            onValueChange = { v -> onProgressionChange(v.toDouble()) },
            onValueChangeFinished = onProgressionChangeFinished,
            modifier = Modifier.weight(1f),
        )

        IconButton(
            icon = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = "Go forward",
            enabled = canGoForward,
            onClick = goForward
        )
    }
}

@Composable
private fun IconButton(
    icon: ImageVector,
    contentDescription: String,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Fully qualified because the private IconButton here shadows the library one. An unqualified
    // call would recurse into this function.
    androidx.compose.material.IconButton(onClick = onClick, enabled = enabled) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.padding(AppTheme.Spacing.m).size(ChipIconColors.size),
        )
    }
}
