/*
 * Draws the bottom bar of the bookmark list as a row holding an add button and an edit button.
 * Colors and icons come from BookmarkListBottomBarStyling, and the bar's height and shadow
 * elevation come from BookmarkListValues. The caller supplies the click callbacks and three flags
 * that decide which buttons are clickable and how they look. A disabled button keeps its icon but
 * draws it at half opacity, and the preview at the end feeds in sample styling.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.utils.debugTestTag

/**
 * Used as the icon tint's alpha when a button is disabled; the enabled value keeps the icon fully
 * opaque.
 */
private const val DISABLED_ITEM_ALPHA_FLOAT = 0.5f
private const val ENABLED_ITEM_ALPHA_FLOAT = 1f

/**
 * Composable representing the bottom bar of the bookmark list.
 */
@Composable
internal fun BookmarkListBottomBar(
    styling: BookmarkListBottomBarStyling,
    onAddBookmark: () -> Unit,
    onEditBookmark: () -> Unit,
    isEditButtonEnabled: Boolean,
    isAddButtonEnabled: Boolean,
    isBookmarkEditingEnabled: Boolean,
    values: BookmarkListValues,
    modifier: Modifier,
) {
    // The bar's height is fixed by values.bottomBarHeight, and both icons are centered vertically
    // and placed from the start edge.
    Row(
        modifier = modifier
            .background(Color(styling.backgroundColor))
            .shadow(elevation = values.bottomBarElevation)
            .height(values.bottomBarHeight),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The add button is clickable only if both flags are true. For example, isAddButtonEnabled
        // = true with isBookmarkEditingEnabled = false leaves it disabled.
        val isAddEnabled = isAddButtonEnabled && isBookmarkEditingEnabled
        IconButton(
            onClick = onAddBookmark,
            modifier = Modifier.debugTestTag("Add Bookmark Button"),
            enabled = isAddEnabled,
        ) {
            // When bookmark editing is off, the add button is still composed but draws no icon at
            // all.
            if (isBookmarkEditingEnabled) {
                // Inside this branch editing is on, so the tint depends only on
                // isAddButtonEnabled. That matches the button's enabled state.
                Icon(
                    painter = painterResource(styling.addIcon),
                    contentDescription = stringResource(R.string.pspdf__add_bookmark),
                    tint = Color(styling.iconColor).copy(
                        alpha =
                            if (isAddButtonEnabled) {
                                ENABLED_ITEM_ALPHA_FLOAT
                            } else {
                                DISABLED_ITEM_ALPHA_FLOAT
                            }
                    )
                )
            }
        }

        // Unlike the add button, this button ignores isBookmarkEditingEnabled and depends only on
        // isEditButtonEnabled.
        IconButton(
            onClick = onEditBookmark,
            modifier = Modifier.debugTestTag("Edit Bookmark Button"),
            enabled = isEditButtonEnabled,
        ) {
            // Color.copy replaces the styling color's own alpha, so a translucent iconColor still
            // ends up at 1 or 0.5.
            Icon(
                painter = painterResource(styling.editingIcon),
                contentDescription = stringResource(R.string.pspdf__edit),
                tint = Color(styling.iconColor).copy(
                    alpha =
                        if (isEditButtonEnabled) {
                            ENABLED_ITEM_ALPHA_FLOAT
                        } else {
                            DISABLED_ITEM_ALPHA_FLOAT
                        }
                )
            )
        }
    }
}

@Preview
@Composable
internal fun BookmarkListBottomBarPreview() {
    val context = LocalContext.current
    // The preview enables every button and fills the full width, so both icons appear at full
    // opacity.
    BookmarkListBottomBar(
        BookmarkListBottomBarStyling(
            backgroundColor = ContextCompat.getColor(context, R.color.pspdf__color_dark_blue),
            addIcon = R.drawable.pspdf__ic_add,
            editingIcon = R.drawable.pspdf__ic_edit,
            iconColor = ContextCompat.getColor(context, R.color.pspdf__color_white),
        ),
        onAddBookmark = {},
        onEditBookmark = {},
        isEditButtonEnabled = true,
        isAddButtonEnabled = true,
        isBookmarkEditingEnabled = true,
        values = BookmarkListValues(context, LocalDensity.current),
        modifier = Modifier.fillMaxWidth(),
    )
}
