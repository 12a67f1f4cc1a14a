package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.annotations.AnnotationListBottomBarStyling
import com.pspdfkit.internal.ui.annotations.AnnotationListItemStyling
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Styling applied to annotation list items:
 */
internal fun OutlineViewThemeConfiguration.getAnnotationListItemStyling(): AnnotationListItemStyling {
    val backgroundColor: Int = this.backgroundColor
    val textColor: Int = this.defaultTextColor
    // The error color is derived from the text color, so it follows the theme.
    val errorColor: Int = ColorUtils.brightenColor(textColor)
    return AnnotationListItemStyling(
        backgroundColor,
        textColor,
        errorColor,
        annotationsDragHandleIcon,
        annotationsDragHandleIconColor
    )
}

internal fun OutlineViewThemeConfiguration.getAnnotationListBottomBarStyling(
    isEditing: Boolean
): AnnotationListBottomBarStyling {
    return AnnotationListBottomBarStyling(
        annotationsBarBackgroundColor,
        annotationsBarIconColor,
        if (isEditing) annotationsDoneIcon else annotationsEditIcon
    )
}

/**
 * Obtains all annotation items from the current items list:
 */
internal fun List<ListItem>.getAnnotationsListItemsForPageIndex(
    pageIndex: Int
): List<ListItem.AnnotationListItem> {
    val allAnnotationItems: List<ListItem.AnnotationListItem> = filterIsInstance<ListItem.AnnotationListItem>()

    /**
     * Filter all only for this page and return:
     */
    return allAnnotationItems.filter { it -> it.getPageIndex() == pageIndex }
}

/**
 * Calculates the section of items between the header at or above [startPage] and the next header
 * below it.
 */
internal fun calculateItemsBetweenHeaders(startPage: Int, items: List<ListItem>): List<ListItem> {
    // startPage is used as an index into items, not as a page number.
    var currentIndex = startPage
    /**
     * Find the current page header:
     */
    var startIndex = -1
    // Walks backward to the nearest header; one must exist at or before startPage, otherwise
    // startIndex stays -1.
    while (currentIndex > -1) {
        if (items[currentIndex].isHeader()) {
            startIndex = currentIndex + 1
            break
        }
        currentIndex--
    }

    /**
     * If the page item is the last one, we handle only the current annotations:
     */
    var endIndex = items.size
    // Scans forward for the next header; with none, the section runs to the end of the list.
    for (i in startPage + 1 until items.size) {
        if (items[i].isHeader()) {
            endIndex = i
            break
        }
    }

    /**
     * Extract this annotation section for modifications:
     */
    return items.subList(startIndex, endIndex)
}

internal fun ListItem.isHeader(): Boolean {
    return this is ListItem.PageHeaderListItem
}
