/*
 * Shows the bookshelf as four swipeable pages under a scrollable tab row, both driven by one pager
 * state. Swiping or tapping a tab changes the pager's current page. The tab row reads that page to
 * highlight its selection, and the page is reported to the caller through onPageChanged. Page 0
 * shows BookshelfScreen, while pages 1 to 3 show PublicationGroupList for one item type, all with
 * the same view model.
 */
package com.lanredor.android.ui.bookshelf

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.TabPosition
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.ui.AppTheme
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.pagerTabIndicatorOffset
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.launch

@OptIn(ExperimentalPagerApi::class)
@Composable
fun BookShelfView(
    viewModel: BookshelfViewModel,
    onPageChanged: (Int) -> Unit
) {
    // The order of these titles fixes the page indices matched below (0 publications, 1 authors, 2
    // categories, 3 collections), so reordering them alone would mislabel pages.
    val tabs = listOf(
        stringResource(id = R.string.publications),
        stringResource(id = R.string.authors),
        stringResource(id = R.string.categories),
        stringResource(id = R.string.collections)
    )
    // The page count follows the tab list, giving exactly four pages, and with infiniteLoop false,
    // swiping past the last page does not wrap to the first.
    val pagerState = rememberPagerState(
        pageCount = tabs.size,
        initialPage = 0,
        initialOffscreenLimit = 2,
        infiniteLoop = false,
    )

    // Restarts if pagerState or the callback changes, and snapshotFlow emits the current page once
    // at start, then again only when it changes.
    LaunchedEffect(pagerState, onPageChanged) {
        snapshotFlow { pagerState.currentPage }.collect { onPageChanged(it) }
    }

    // Read during composition, so the tabs recompose whenever the page changes, by swipe or by
    // tap.
    val selectedTab = pagerState.currentPage
    val coroutineScope = rememberCoroutineScope()

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ScrollableTabRow(
            selectedTabIndex = selectedTab,
            backgroundColor = MaterialTheme.colors.surface,
            edgePadding = AppTheme.tabEdgePadding,
            indicator = { tabPositions: List<TabPosition> ->
                TabRowDefaults.Indicator(
                    modifier = Modifier.pagerTabIndicatorOffset(pagerState, tabPositions),
                    color = MaterialTheme.colors.primary
                )
            }
        ) {
            tabs.forEachIndexed { index, title ->
                Tab(
                    selected = selectedTab == index,
                    onClick = {
                        coroutineScope.launch {
                            // This is a suspend call, so it runs in the composable's coroutine
                            // scope, which is cancelled when the view leaves composition.
                            pagerState.animateScrollToPage(index)
                        }
                    },
                    text = { Text(text = title) },
                    selectedContentColor = MaterialTheme.colors.primary,
                    unselectedContentColor = colorResource(id = R.color.textColorPrimary)
                )
            }
        }

        // weight(1f) gives the pager all the height left below the tab row.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.weight(1f)
        ) { page ->
            Column(modifier = Modifier.fillMaxSize()) {
                when (page) {
                    0 -> BookshelfScreen(viewModel = viewModel)
                    else -> {
                        // With four tabs, the null branch is unreachable, but an out-of-range page
                        // would make requireNotNull throw IllegalArgumentException.
                        val type = when (page) {
                            1 -> BookshelfItemModel.Type.Author
                            2 -> BookshelfItemModel.Type.Category
                            3 -> BookshelfItemModel.Type.Collection
                            else -> null
                        }
                        PublicationGroupList(viewModel = viewModel, requireNotNull(type))
                    }
                }
            }
        }
    }
}
