/*
 * Renders a searchable list of annotations with Jetpack Compose. AnnotationListScreen reads the
 * view model's state and annotation flows. It shows a SearchBar first, then one clickable row per
 * annotation, each with an overflow menu for edit and delete. AnnotationItem draws one annotation:
 * its highlighted text beside a colored bar (through HighlightText), an optional note, and a
 * footer whose content depends on the current sort order. AnnotationItemPreview passes a
 * provider's sample annotation to AnnotationItem with progression sorting.
 */
package com.lanredor.android.ui.annotations

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.ui.Dimensions
import com.lanredor.android.ui.common.MoreMenuButton
import com.lanredor.android.ui.common.ResponsiveBox
import com.lanredor.android.utils.extensions.formatDate
import com.lanredor.android.utils.extensions.formatPercent
import com.lanredor.android.widgets.SearchBar

@Composable
fun AnnotationListScreen(model: AnnotationListViewModel) {
    val state by model.state.collectAsState()
    // Starting from an empty list means only the search bar is shown until the annotations flow
    // first emits.
    val annotations by model.annotations.collectAsState(listOf())
    ResponsiveBox {
        LazyColumn {
            item {
                SearchBar(onQueryChange = { model.setSearchQuery(it) })
            }
            // Keying rows by id keeps each row's composition state with its annotation when a
            // search or re-sort reorders the list. Ids must be unique, because LazyColumn rejects
            // duplicate keys.
            items(annotations, key = { it.id }) { annotation ->
                Box(modifier = Modifier
                    .clickable { model.onClick(annotation) }
                    .padding(Dimensions.contentPadding)) {
                    AnnotationItem(annotation, state.sortOrder)
                    // The menu button is aligned to the item's top-end corner, on top of the item
                    // content. Each menu entry calls dismiss before passing the annotation to the
                    // model, so the menu closes whichever action is picked.
                    MoreMenuButton(Modifier.align(Alignment.TopEnd)) { dismiss ->
                        DropdownMenuItem(
                            onClick = {
                                dismiss()
                                model.onEdit(annotation)
                            }
                        ) {
                            Text(stringResource(R.string.more_options_edit_item))
                        }
                        DropdownMenuItem(
                            onClick = {
                                dismiss()
                                model.onDelete(annotation)
                            }
                        ) {
                            Text(stringResource(R.string.more_options_delete_item))
                        }
                    }
                }
            }
        }
    }
}


@Composable
fun AnnotationItem(
    annotation: Annotation,
    sortOrder: Annotation.SortOrder,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.padding(Dimensions.itemPadding)
            .height(IntrinsicSize.Min)
            .fillMaxWidth()
    ) {
        // A null highlight becomes an empty string, so the colored bar is still drawn, with no
        // text beside it.
        HighlightText(
            text = annotation.locator.text.highlight ?: "",
            color = Color(annotation.colorOrDefault.intValue)
        )
        // The note line appears only for a non-null note. An empty note still adds a padded, blank
        // Text.
        annotation.note?.let { note ->
            Text(
                note,
                modifier = Modifier.padding(top = Dimensions.spaceSmall),
                style = MaterialTheme.typography.body2,
            )
        }
        // SpaceBetween places the fixed spacer at the start and the label at the end, which
        // right-aligns the date or percentage.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Spacer(Modifier.width(Dimensions.contentPadding))
            CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.medium) {
                // The percentage is computed even when the date is displayed. A null
                // totalProgression is formatted as 0.0.
                val formattedProgression: String = String.formatPercent(
                    annotation.locator.locations.totalProgression ?: 0.0
                )
                // Only CREATION_DATE shows the creation date. Every other sort order shows
                // progression instead.
                Text(
                    text = if (sortOrder == Annotation.SortOrder.CREATION_DATE)
                        String.formatDate(annotation.created) else formattedProgression,
                    style = MaterialTheme.typography.body2
                )
            }
        }
    }
}


@Composable
fun HighlightText(text: String, color: Color) {
    // Min intrinsic height gives the row a bounded height equal to the text's height. The bar's
    // fillMaxHeight then stretches to exactly that height inside the unbounded LazyColumn.
    Row(
        modifier = Modifier.height(IntrinsicSize.Min)
    ) {
        // Thin rounded bar in the highlight color
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(4.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(color),
        )
        Text(
            text = text,
            style = MaterialTheme.typography.body1,
            modifier = Modifier
                .padding(vertical = Dimensions.spaceSmall, horizontal = Dimensions.contentPadding)
        )
    }
}

@Composable
fun AnnotationItemPreview(@PreviewParameter(AnnotationPreviewProvider::class) annotation: Annotation) {
    // PROGRESSION is used so the preview footer shows the formatted percentage rather than a date.
    AnnotationItem(annotation, Annotation.SortOrder.PROGRESSION)
}
