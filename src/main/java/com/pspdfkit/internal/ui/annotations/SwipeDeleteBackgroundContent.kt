/*
 * Draws the background shown behind an annotation row while it is swiped. It uses the delete color
 * and icon from the theme, the swipe direction taken from the dismiss state, and the list's item
 * height.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SwipeDeleteBackground
import com.pspdfkit.internal.ui.composables.SwipeDeleteBackgroundStyling

@Composable
@OptIn(ExperimentalMaterialApi::class)
internal fun RowScope.SwipeDeleteBackgroundContent(
    isItemEditableAndEditing: Boolean,
    dismissState: DismissState,
    theme: OutlineViewThemeConfiguration,
    values: AnnotationListValues
) {
    // Rows that are not editable get an empty background. Their swipe directions are empty too, so
    // the background would never show.
    if (!isItemEditableAndEditing) return

    // The background fills the full width at one list-item height, so it lines up exactly with the
    // row it sits behind.
    SwipeDeleteBackground(
        dismissDirection = dismissState.dismissDirection,
        deleteBackgroundColor = theme.bookmarksDeleteBackgroundColor,
        deleteIcon = theme.annotationsDeleteIcon,
        config = SwipeDeleteBackgroundStyling(),
        modifier = Modifier
            .height(values.listItemHeight)
            .fillMaxWidth()
    )
}
