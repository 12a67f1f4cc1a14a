/*
 * Builds the reader's bottom sheet, which lists actions taken from the activity-scoped
 * ReaderViewModel. renderContent collects the sheet state, the reader state and the action set,
 * and from them derives one expanded flag. When expanded, the sheet shows a top bar and a header
 * for the publication; otherwise it shows a progression layout. Four primary actions are listed
 * whenever they are present, and four more appear in any sheet state except Collapsed. Dismissing
 * the sheet toggles fullscreen on the view model, and onViewCreated sets up the sheet behavior
 * after the base class has created it.
 */
package com.lanredor.android.widgets

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ListItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.common.EmphasisSurface
import com.lanredor.android.ui.common.NavigationTopBar
import com.lanredor.android.ui.AppTheme
import com.lanredor.android.ui.bookshelf.BookCover
import com.lanredor.android.ui.reading.ReaderViewModel
import com.lanredor.android.utils.rememberBitmapState
import org.readium.r2.shared.publication.Locator

class BookReadingBottomSheetDialogFragment : BottomSheetDialogBase(
    isScrollable = false,
    isExpandable = false
) {

    companion object {
        /**
         * Used as the fragment tag by showDialog.
         */
        const val TAG = "BookReadingBottomSheetDialogFragment"
    }

    /**
     * activityViewModels returns the instance owned by the host activity, so this sheet sees the
     * same reader state and actions as the reader screen.
     */
    private val viewModel: ReaderViewModel by activityViewModels()

    /**
     * Places the cover on the left and the title, authors and progression on the right; the
     * authors line is left out when authors is null.
     */
    @Composable
    private fun PublicationHeader(publication: MPublication, authors: String?, locator: Locator?, formatProgression: (progression: Locator) -> String) {
        val coverBitmap by rememberBitmapState(publication.cover)
        Row(
            modifier = Modifier
                .padding(horizontal = AppTheme.contentPadding)
                .padding(bottom = AppTheme.contentPadding),
            horizontalArrangement = Arrangement.spacedBy(AppTheme.itemSpacing)
        ) {
            // The cover has a fixed width of 66dp and a height capped at 100dp, which keeps the
            // header compact.
            BookCover(
                cover = coverBitmap,
                sample = publication.sample,
                expires = publication.expires,
                modifier = Modifier
                    .heightIn(max = 100.dp)
                    .width(66.dp)
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(AppTheme.textSpacing)
            ) {
                Text(
                    text = publication.title,
                    style = MaterialTheme.typography.h6
                )
                authors?.let { authorsValue ->
                    Text(
                        text = authorsValue,
                        style = MaterialTheme.typography.caption
                    )
                }
                ProgressionLabel(locator, formatProgression)
            }
        }
    }

    /**
     * ListItem is marked experimental in Compose Material, which is why the opt-in is needed.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    private fun ActionButton(
        @StringRes title: Int,
        icon: ImageVector,
        onClick: () -> Unit,
        dismiss: Boolean = true
    ) {
        ListItem(
            modifier = Modifier
                .clickable {
                    // When dismiss is true the sheet closes before the action runs. Both call
                    // sites keep the default, so every listed action closes the sheet first.
                    if (dismiss) dismiss()
                    onClick()
                }
                .padding(horizontal = AppTheme.itemSpacing),
            icon = {
                Icon(imageVector = icon, contentDescription = stringResource(title))
            }
        ) {
            Text(stringResource(title))
        }
    }

    @Composable
    override fun ColumnScope.renderContent() {
        val currentSheetState = sheetState.collectAsState().value
        val readerState by viewModel.state.collectAsState()
        // The initial value is null, so both action lists stay empty until the view model first
        // emits.
        val actionsState by viewModel.actions.collectAsState(initial = null)
        // Both conditions must hold. For example, an Expanded sheet with no book gives false, so
        // the progression layout is shown instead of the header. The requireNotNull on the book in
        // the header depends on this check.
        val isExpanded = currentSheetState == SheetState.Expanded && readerState.book != null

        val actions = actionsState
        // listOfNotNull drops absent actions but keeps the order: presentation settings, bookmark
        // toggle, table of contents, search.
        val readerActions = listOfNotNull(
            actions?.presentationSettings,
            actions?.toggleBookmark,
            actions?.tableOfContents,
            actions?.search
        )
        val additionalActions = listOfNotNull(
            actions?.goToPosition,
            actions?.bookmarks,
            actions?.annotations,
            actions?.readingOptions
        )

        AnimatedVisibility(
            visible = isExpanded
        ) {
            // Back finishes the whole host activity, while the close icon only dismisses this
            // sheet.
            NavigationTopBar(
                title = "",
                onBack = { activity?.finish() },
                backgroundColor = MaterialTheme.colors.surface,
                elevation = 0.dp
            ) {
                EmphasisSurface {
                    IconButton(onClick = { dismiss() }) {
                        CloseButtonComposables.closeButtonContent()
                    }
                }
            }
        }

        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(vertical = AppTheme.contentPadding)
        ) {
            AnimatedVisibility(visible = isExpanded) {
                PublicationHeader(
                    publication = requireNotNull(readerState.book),
                    authors = readerState.authors,
                    locator = readerState.locator,
                    formatProgression = { viewModel.formatProgression(it) }
                )
            }

            // Shown whenever the header is hidden, with its scrubber kept hidden.
            AnimatedVisibility(visible = !isExpanded) {
                ReaderProgressionLayout(
                    viewModel = viewModel,
                    scrubberState = ScrubberState.Hidden,
                    modifier = Modifier.padding(horizontal = AppTheme.itemSpacing)
                )
            }

            readerActions.forEach {
                ActionButton(it.title,it.icon, it.action)
            }

            // This is wider than isExpanded, so the extra actions also show in non-Collapsed
            // states where the header stays hidden, such as Expanded without a book.
            AnimatedVisibility(visible = (currentSheetState != SheetState.Collapsed)
            ) {
                //display the rest of the buttons
                Column {
                    additionalActions.forEach {
                        ActionButton(it.title,it.icon, it.action)
                    }
                }
            }
        }
    }
    fun showDialog(manager: FragmentManager) {
        show(manager, TAG)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // This is a toggle, so it flips whatever fullscreen mode is current rather than setting a
        // fixed one.
        viewModel.toggleFullscreen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after super.onViewCreated so the base class has had the chance to set the behavior;
        // if it is still null, this throws.
        requireNotNull(bottomSheetBehavior).apply {
            // With isFitToContents off, the behavior can stop at its half-expanded height instead
            // of only at the full content height.
            isFitToContents = false
            // Once the sheet has been expanded, hiding it skips the collapsed state and goes
            // straight to hidden.
            skipCollapsed = true
        }
    }

    // Nothing to do here for this sheet.
    override fun onSheetCollapsed() {}
}
