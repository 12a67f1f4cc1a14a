/*
 * Renders the annotation list footer as a lazy-list item. It reads the loading flag from the
 * shared list state, the text colour from the theme and the padding from the value holder. The
 * footer is shown only while the list has entries.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.annotations.AnnotationsListState
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.views.outline.annotations.ListItem
import com.pspdfkit.utils.debugTestTag

private class AnnotationsListItemContent(
    private val listItems: List<ListItem>,
    private val state: AnnotationsListState,
    private val theme: OutlineViewThemeConfiguration,
    private val values: AnnotationListValues,
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Visibility follows the list contents: the footer animates in when the first item arrives
        // and out when the list empties, so with zero items nothing is drawn.
        androidx.compose.animation.AnimatedVisibility(
            visible = listItems.isNotEmpty(),
        ) {
            AnnotationListFooter(
                isLoadingAnnotations = state.isLoadingAnnotations,
                totalNumberOfAnnotations = listItems.size,
                textColour = theme.defaultTextColor,
                footerPadding = values.footerPadding,
                modifier = Modifier
                    .fillMaxWidth()
                    .debugTestTag("Annotations List Footer")
            )
        }
    }
}
