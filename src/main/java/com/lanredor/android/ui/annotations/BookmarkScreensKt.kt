/*
 * Renders the user's bookmarks as a scrolling Compose list. BookmarkList collects the view model's
 * bookmark stream as state and draws one BookmarkItem per entry. Taps and the delete menu action
 * are passed back to the model. BookmarkItem picks a title and shows when the bookmark was created
 * and the overall progress. BookmarkItemPreview feeds it sample bookmarks with a fixed position
 * count.
 */
package com.lanredor.android.ui.annotations

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewParameter

import com.lanredor.android.R
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.ui.Dimens
import com.lanredor.android.ui.common.MoreOptionsMenu
import com.lanredor.android.ui.common.ResponsiveBox
import com.lanredor.android.utils.extensions.formatPercent
import com.lanredor.android.utils.extensions.formatRelativeTime

@Composable
fun BookmarkList(model: BookmarkListViewModel) {
    // Starts as an empty list, so the first frame shows no rows until the model's stream emits.
    val bookmarks by model.bookmarks.collectAsState(emptyList())

    ResponsiveBox {
        LazyColumn {
            // Rows are keyed by id, so each row's state (such as an open menu) follows its
            // bookmark when others are added or removed. The ids must be unique within the list.
            items(
                bookmarks,
                key = { bookmark -> bookmark.id },
            ) { bookmark ->
                Box(
                    modifier = Modifier
                        .clickable { model.onClick(bookmark) }
                        .padding(Dimens.margin)
                ) {
                    BookmarkItem(
                        bookmark = bookmark,
                        positionCount = model.positionCount,
                    )

                    // The menu sits over the row's top-right corner. Calling dismiss before
                    // onDelete closes the menu before the row it belongs to can leave the list.
                    MoreOptionsMenu(Modifier.align(Alignment.TopEnd)) { dismiss ->
                        DropdownMenuItem(
                            onClick = {
                                dismiss()
                                model.onDelete(bookmark)
                            },
                        ) {
                            Text(stringResource(R.string.delete))
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun BookmarkItem(
    bookmark: Bookmark,
    positionCount: Int,
    modifier: Modifier = Modifier,
) {
    // For an untitled bookmark at position 5.0 in a 120-position book, the page string gets the
    // arguments 5 and 120. toInt truncates any fractional position.
    val locations = bookmark.locator.locations
    // Falls back to the page position, then to a generic label.
    val title = bookmark.title
        ?: locations.position?.let { stringResource(R.string.page_of_pages, it.toInt(), positionCount) }
        ?: stringResource(R.string.bookmark)

    Column(
        modifier = modifier
            .padding(Dimens.innerMargin)
            .height(IntrinsicSize.Min)
            .fillMaxWidth(),
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.body1,
        )

        // SpaceBetween puts the creation time at the left edge and the percentage at the right.
        // alignByBaseline lines up the two texts despite their different styles.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = Dimens.smallSpacing),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // Both texts below are drawn at medium alpha, so they read as secondary to the title.
            CompositionLocalProvider(
                LocalContentAlpha provides ContentAlpha.medium
            ) {
                Text(
                    text = String.formatRelativeTime(bookmark.created),
                    modifier = Modifier.alignByBaseline(),
                    style = MaterialTheme.typography.caption,
                )

                // A bookmark without a total progression shows as 0.0 rather than leaving the
                // field blank.
                Text(
                    text = String.formatPercent(bookmark.locator.locations.totalProgression ?: 0.0),
                    modifier = Modifier.alignByBaseline(),
                    style = MaterialTheme.typography.body2,
                )
            }
        }
    }
}

@Composable
internal fun BookmarkItemPreview(@PreviewParameter(provider = BookmarkPreviewProvider::class) bookmark: Bookmark) {
    // The count of 120 only matters when a sample bookmark has no title but has a position.
    BookmarkItem(
        bookmark = bookmark,
        positionCount = 120
    )
}
