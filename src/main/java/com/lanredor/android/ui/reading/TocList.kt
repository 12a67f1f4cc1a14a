/*
 * Renders a table of contents as a recursive tree. TocList lays out one column of TocItemView
 * rows, and each expanded row renders another TocList one level deeper. Each row keeps its own
 * expansion flag: it starts from the view model's expanded value, and every emission of the view
 * model's actions flow then overrides it. Tapping a row sends its link to onClick, unless the href
 * is empty or "#", in which case the tap only toggles the row.
 */
package com.lanredor.android.ui.reading

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ListItem
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R
import com.lanredor.android.ui.AppTheme
import com.lanredor.android.ui.SettingsSection
import com.lanredor.android.utils.extensions.highlightRange
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import org.readium.r2.shared.publication.Link

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun TocItemView(
    item: TocItem,
    isExpandable: Boolean,
    onClick: (Link) -> Unit,
    modifier: Modifier = Modifier,
    depth: Int = 0,
    viewModel: TocListViewModel
) {
    // The flag is read from viewModel.expanded only when the row enters composition. A child that
    // leaves composition when its parent collapses starts again from that value when the parent
    // reopens.
    var isExpanded by remember { mutableStateOf(viewModel.expanded) }

    // The key is constant, so collection starts once per row entering composition and stops when
    // the row leaves. EXPAND opens the row and any other action closes it, while rows hidden under
    // collapsed parents miss the emission.
    LaunchedEffect(true) {
        viewModel.actions.onEach {
            isExpanded = it == TocListViewModel.ExpandAction.EXPAND
        }.collect()
    }

    // Entries without a real target only toggle their children.
    val toggle = {
        if (listOf("", "#").contains(item.link.href))
            isExpanded = !isExpanded
        else
            onClick(item.link)
    }

    Column {
        ListItem(
            modifier = modifier
                .clickable(onClick = { toggle() })
                .padding(start = AppTheme.tocIndent * depth),
            icon = {
                if (isExpandable) {
                    // Leaf items get alpha 0, so the button keeps its width and titles stay
                    // aligned with siblings that show an arrow.
                    IconButton(
                        onClick = { isExpanded = !isExpanded },
                        modifier = Modifier.alpha(if (item.link.children.isNotEmpty()) 1f else 0f)
                    ) {
                        Icon(
                            imageVector = if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                            contentDescription = stringResource(if (isExpanded) R.string.collapse_action else R.string.expand_action)
                        )
                    }
                } else {
                    SettingsSection()
                }
            },
            trailing = {
                Text(text = if (item.position != null) "${item.position}" else "")
            },
            text = {
                Text(
                    text = String.highlightRange(item.boldRange, item.link.title ?: "")
                )
            }
        )

        // Children get depth plus one, so a row at depth 2 renders children indented by three
        // times tocIndent.
        if (isExpanded) {
            TocList(
                items = item.children,
                isExpandable = isExpandable,
                onClick = onClick,
                depth = depth + 1,
                viewModel = viewModel
            )
        }
    }
}

@Composable
fun TocList(
    items: List<TocItem>,
    isExpandable: Boolean,
    onClick: (Link) -> Unit,
    modifier: Modifier = Modifier,
    depth: Int = 0,
    viewModel: TocListViewModel
) {
    Column(
        modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Items carry no key, so each row's remembered state is tied to its position in the list.
        items.forEach { item ->
            TocItemView(item, isExpandable, onClick, depth = depth, viewModel = viewModel)
        }
    }
}
