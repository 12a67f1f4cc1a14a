/*
 * Uses the TocViewModel's uiState to decide whether to show the actions: they appear only once a
 * list has loaded, and they act on the activity's shared TocListViewModel. The back button
 * finishes the screen without setting a result.
 */
package com.lanredor.android.ui.reading.toc

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R
import com.lanredor.android.ui.reading.ExpandIconComposables

/** The table of contents' bar: back, the title, and expand or collapse all entries. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TocTopBarContent(activity: TocActivity, viewModelDelegate: Lazy<TocViewModel>) {
    // The first read of the delegate creates the TocViewModel, and collecting its state recomposes
    // the bar when loading ends.
    val toc by TocActivity.viewModelOf(viewModelDelegate).uiState.collectAsState()
    TopAppBar(
        title = { Text(stringResource(R.string.table_of_contents)) },
        navigationIcon = {
            IconButton(onClick = { activity.finish() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.close))
            }
        },
        actions = {
            toc?.let { activity.tocListViewModel(it) }?.let { listViewModel ->
                IconButton(onClick = { listViewModel.expandAll() }) { ExpandIconComposables.expandIcon() }
                // These buttons act on the same TocListViewModel instance whose items the list
                // collects, so the list below picks up the change.
                IconButton(onClick = { listViewModel.collapseAll() }) { ExpandIconComposables.collapseIcon() }
            }
        },
    )
}
