package com.lanredor.android.ui.reading.toc

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable

/**
 * Root scaffold of the table of contents screen: top bar plus body content.
 */
internal class TocScaffoldContent(
    private val activity: TocActivity,
    private val viewModelDelegate: Lazy<TocViewModel>,
) {
    @Composable
    fun invoke() {
        // Scaffold supplies innerPadding sized around the top bar, and the body receives it so the
        // contents do not sit under the bar.
        Scaffold(
            topBar = {
                TocTopBarContent(
                    activity = activity,
                    viewModelDelegate = viewModelDelegate,
                )
            },
        ) { innerPadding ->
            TocScaffoldBodyContent(viewModelDelegate, activity)(innerPadding)
        }
    }
}
