/*
 * Collects the table-of-contents view model's UI state and hands each snapshot, with the outer
 * scaffold's padding and the activity, to TocScaffoldInnerContent inside a ContentScaffold.
 */
package com.lanredor.android.ui.reading.toc

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.lanredor.android.ui.common.ContentScaffold

/**
 * Scaffold body: observes the view model's UI state and renders the table of contents inside a [ContentScaffold].
 */
internal class TocScaffoldBodyContent(
    private val viewModelDelegate: Lazy<TocViewModel>,
    private val activity: TocActivity,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // collectAsState subscribes during composition, so each new uiState emission recomposes
        // this body.
        val uiState by TocActivity.viewModelOf(viewModelDelegate)
            .uiState
            .collectAsState()
        // The lambda's own parameter is ignored, so only the outer Scaffold's innerPadding is
        // applied.
        ContentScaffold { _ ->
            TocScaffoldInnerContent(
                innerPadding = innerPadding,
                activity = activity,
                viewModelDelegate = viewModelDelegate,
                uiState = uiState,
            )
        }
    }
}
