package com.lanredor.android.ui.bookshelf

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.lanredor.android.R
import com.lanredor.android.bean.BookshelfItemModel

/**
 * The groups of one kind (authors, categories or collections) with their number of books. A tap
 * opens the group's books; categories and collections are renamed and deleted from a row's menu.
 */
@Composable
fun PublicationGroupList(viewModel: BookshelfViewModel, type: BookshelfItemModel.Type) {
    val items by when (type) {
        BookshelfItemModel.Type.Author -> viewModel.getAuthors()
        BookshelfItemModel.Type.Category -> viewModel.getCategories()
        BookshelfItemModel.Type.Collection -> viewModel.getCollections()
    }.collectAsState(emptyList())
    val moreActions = if (viewModel.isGroup(type)) {
        listOf(
            MoreAction(R.string.rename) { viewModel.onEditGroupItem(it) },
            MoreAction(R.string.delete) { viewModel.onDelete(it) },
        )
    } else {
        emptyList()
    }
    LazyColumn {
        items(items, key = { it.id }) { item ->
            BookshelfItem(item, { viewModel.onClickPublicationGroup(it) }, moreActions)
        }
    }
}
