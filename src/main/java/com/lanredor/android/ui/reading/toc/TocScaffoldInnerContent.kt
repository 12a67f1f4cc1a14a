/*
 * Renders the list through a TocListViewModel taken from the activity, padded for the scaffold and
 * scrolling vertically. A null uiState means the TocViewModel is still loading, and then nothing
 * is drawn.
 */
package com.lanredor.android.ui.reading.toc

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.lanredor.android.ui.reading.TocList
import org.readium.r2.shared.publication.Link

/** The entries of the table of contents, once loaded; a tap on one selects it. */
@Composable
internal fun TocScaffoldInnerContent(
    innerPadding: PaddingValues,
    activity: TocActivity,
    viewModelDelegate: Lazy<TocViewModel>,
    uiState: List<Link>?,
) {
    val toc = uiState ?: return
    // After the first call this returns the activity's existing TocListViewModel, so this toc only
    // seeds it once, and the top bar's expand and collapse act on this same list.
    val listViewModel = activity.tocListViewModel(toc)
    val items by listViewModel.items.collectAsState()
    TocList(
        items = items,
        isExpandable = true,
        onClick = { activity.select(it) },
        modifier = Modifier.padding(innerPadding).verticalScroll(rememberScrollState()),
        viewModel = listViewModel,
    )
}
