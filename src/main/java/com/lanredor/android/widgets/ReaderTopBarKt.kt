/*
 * Draws the reader's top bar from a ReaderViewModel. ReadingTopBar collects the view model's state
 * and action flows, takes the book title and splits whichever actions exist into a row of icon
 * buttons and an overflow menu. topBarWithActions then lays these over a gradient box. Null
 * actions are dropped, so the bar holds only the entries the view model currently provides.
 */
package com.lanredor.android.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanredor.android.ui.common.MoreOptionsMenu
import com.lanredor.android.ui.common.TopAppBarWithBackButton
import com.lanredor.android.ui.reading.ReaderViewModel

@Composable
fun ReadingTopBar(
    viewModel: ReaderViewModel,
    onBack: () -> Unit,
    backgroundColor: Color,
    modifier: Modifier = Modifier,
    contentColor: Color = contentColorFor(backgroundColor),
) {
    // Recomposes whenever state emits, though only the book's title is read here.
    val state by viewModel.state.collectAsState()
    // Until the actions flow emits, this is null, so both action lists below are empty and only
    // the back button and title have content.
    val actions by viewModel.actions.collectAsState(initial = null)

    // With no book loaded, the title is blank.
    val title = state.book?.title ?: ""


    // listOfNotNull keeps the listed order and drops nulls; for example, with toggleBookmark null
    // the icon row is search then presentationSettings.
    topBarWithActions(
        title = title,
        onBack = onBack,
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        modifier = modifier,
        mainActions = listOfNotNull(
            actions?.search,
            actions?.toggleBookmark,
            actions?.presentationSettings
        ),
        moreActions = listOfNotNull(
            actions?.tableOfContents,
            actions?.goToPosition,
            actions?.bookmarks,
            actions?.annotations,
            actions?.readAloud,
            actions?.readingOptions
        ),
        )

}


/**
 * Main actions render in order as icons ahead of the overflow menu; for an overflow item, dismiss
 * is called before action.action runs.
 */
@Composable
private fun topBarWithActions(
    title: String,
    onBack: () -> Unit,
    mainActions: List<ReaderViewModel.Action>,
    moreActions: List<ReaderViewModel.Action>,
    backgroundColor: Color,
    contentColor: Color,
    modifier: Modifier = Modifier
) {
    // Background fades from the given color to transparent
    Box(
        modifier = modifier
            .height(80.dp)
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(backgroundColor, backgroundColor.copy(alpha = 0.7f), Color.Transparent)
                )
            )
    ) {
        // A transparent background and zero elevation let the Box gradient show through without a
        // shadow under the bar.
        TopAppBarWithBackButton(
            title = title,
            onBack = onBack,
            contentColor = contentColor,
            backgroundColor = Color.Transparent,
            elevation = 0.dp,
            actions = {
                mainActions.forEach { action ->
                    RenderAction(action)
                }

                MoreOptionsMenu { dismiss ->
                    moreActions.forEach { action ->
                        DropdownMenuItem(onClick = {
                            dismiss()
                            action.action()
                        }) {
                            // action.title is a string resource id, resolved at composition for
                            // the current configuration.
                            Text(
                                text = stringResource(action.title)
                            )
                        }
                    }
                }
            }
        )
    }
}


/**
 * Shows one action as an icon button, reusing its title resource as the accessibility description.
 */
@Composable
private fun RenderAction(
    action: ReaderViewModel.Action
) {
    IconButton(
        onClick = action.action
    ) {
        Icon(
            imageVector = action.icon,
            contentDescription = stringResource(action.title)
        )
    }
}
