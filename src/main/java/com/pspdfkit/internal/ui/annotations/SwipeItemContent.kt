/*
 * Draws the foreground content of one swipeable annotation row. The theme becomes item styling,
 * and a click on the row calls onItemClick with that row's item. AnnotationsListItemContent uses
 * it as the SwipeToDismiss dismissContent.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.annotations.getAnnotationListItemStyling
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.views.outline.annotations.ListItem

@Composable
@OptIn(ExperimentalMaterialApi::class)
internal fun RowScope.SwipeItemContent(
    theme: OutlineViewThemeConfiguration,
    listItem: ListItem,
    isItemEditableAndEditing: Boolean,
    values: AnnotationListValues,
    onItemClick: (ListItem) -> Unit
) {
    // Styling is derived from the theme on every composition, not remembered.
    val annotationListItemStyling = getAnnotationListItemStyling(theme)
    // The click handler stays attached whether or not the row is in edit mode.
    // isItemEditableAndEditing is only forwarded to AnnotationListItem.
    AnnotationListItem(
        listItem = listItem,
        isItemEditableAndEditing = isItemEditableAndEditing,
        annotationListItemStyling = annotationListItemStyling,
        values = values,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = ItemClickAction(onItemClick, listItem))
    )
}
