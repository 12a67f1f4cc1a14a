/*
 * Draws the background behind a bookmark row while it is swiped, using the theme's delete color
 * and icon. The Material DismissState supplies the current dismiss direction to
 * SwipeDeleteBackground. The list's item padding and height size the background so it lines up
 * with the row.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SwipeDeleteBackground
import com.pspdfkit.internal.ui.composables.SwipeDeleteBackgroundStyling

@OptIn(ExperimentalMaterialApi::class)
internal class SwipeDeleteBackgroundContent(
    private val dismissState: DismissState,
    private val theme: OutlineViewThemeConfiguration,
    private val bookmarkListValues: BookmarkListValues,
    private val isEditingState: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(swipeToDismissScope: RowScope) {
        // Outside edit mode nothing is drawn behind a swiped row. Reading isEditingState.value
        // here makes the content recompose whenever edit mode is toggled.
        if (isEditingState.value) {
            SwipeDeleteBackground(
                dismissState.dismissDirection,
                theme.bookmarksDeleteBackgroundColor,
                theme.bookmarksDeleteIcon,
                SwipeDeleteBackgroundStyling(
                    bookmarkListValues.itemHorizontalPadding,
                    bookmarkListValues.itemVerticalPadding,
                ),
                Modifier
                    .height(bookmarkListValues.bookmarkItemHeight)
                    .fillMaxWidth(),
            )
        }
    }
}
