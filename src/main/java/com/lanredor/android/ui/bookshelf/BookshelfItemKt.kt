/*
 * Renders one bookshelf row, with the item's name as the main text and, at the trailing end, its
 * publication count followed by an optional overflow menu. A tap anywhere on the row passes the
 * item to onClick. Picking a menu entry first calls dismiss and then passes the same item to that
 * entry's handler.
 */
package com.lanredor.android.ui.bookshelf

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ListItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.ui.common.MoreOptionsMenu

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun BookshelfItem(
    item: BookshelfItemModel,
    onClick: (BookshelfItemModel) -> Unit,
    moreActions: List<MoreAction>
) {
    ListItem(
        modifier = Modifier
            .clickable { onClick(item) },
        text = {
            Text(text = item.name)
        },
        trailing = {
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = item.publicationCount.toString())
                // When the action list is empty, no menu button is drawn and the trailing area
                // holds only the count.
                if (moreActions.isNotEmpty()) {
                    // The menu gives its content a dismiss callback, which is called before the
                    // action so the menu is closed first.
                    MoreOptionsMenu { dismiss ->
                        moreActions.forEach { action ->
                            DropdownMenuItem(
                                onClick = {
                                    dismiss()
                                    action.onClick(item)
                                }
                            ) {
                                // The title is a string resource id and is resolved during
                                // composition.
                                Text(text = stringResource(id = action.title))
                            }
                        }
                    }
                }
            }
        }
    )
}
