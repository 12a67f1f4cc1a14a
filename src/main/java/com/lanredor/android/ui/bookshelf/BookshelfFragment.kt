/*
 * Hosts the bookshelf's Compose UI inside a fragment. A modal sort and filter sheet lies over a
 * scaffold; its top bar opens search for the current tab, and its add button appears only on tabs
 * whose group type the view model treats as a group. The view model owns the current page, the
 * sheet state and the fetch options. The fragment collects two event flows in onCreate. It turns
 * open and long-click events into screen launches or the book info sheet, and group requests into
 * the groupRequest state that shows the naming dialog. Dismissing the dialog clears that state
 * again.
 */
package com.lanredor.android.ui.bookshelf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.lanredor.android.R
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.BookListActivity
import com.lanredor.android.ui.PreviewHost
import com.lanredor.android.ui.SearchActivity
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment
import kotlinx.coroutines.launch
import listener.PublicationActionListener

/**
 * The bookshelf section of the main screen: the books and their authors, categories and
 * collections in tabs, with the sort and filter sheet, the library search and the dialog that
 * names a new or renamed category or collection.
 */
@OptIn(ExperimentalMaterialApi::class)
class BookshelfFragment : Fragment() {

    /** The tabs of the bookshelf, in the order of its pages. */
    enum class BookshelfTab(val groupType: BookshelfItemModel.Type?, val searchType: SearchActivity.SearchType) {
        /**
         * A tab's ordinal is its page index: the page number BookShelfView reports is mapped back
         * through values(), so this order must match the pages. BOOKSHELF has no group type, so it
         * never shows the add button.
         */
        BOOKSHELF(null, SearchActivity.SearchType.BOOKS),
        AUTHORS(BookshelfItemModel.Type.Author, SearchActivity.SearchType.AUTHORS),
        CATEGORIES(BookshelfItemModel.Type.Category, SearchActivity.SearchType.CATEGORIES),
        COLLECTIONS(BookshelfItemModel.Type.Collection, SearchActivity.SearchType.COLLECTIONS),
    }

    /**
     * Scoped to this fragment, so the page, sheet state and options outlive a recreated view.
     */
    private val viewModel: BookshelfViewModel by viewModels()

    /** The add or rename request being answered, if any. */
    private var groupRequest by mutableStateOf<BookshelfViewModel.GroupEvent?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each event channel can be collected once, so both are collected for the fragment's life.
        lifecycleScope.launch {
            // A book opens through BookOpenUtilities. A long click shows the book's info sheet
            // with a DeleteListener. A group opens BookListActivity with a filter built from that
            // group.
            viewModel.getEvents().collect { event ->
                when (event) {
                    is BookshelfViewModel.BookshelfEvent.OpenPublication ->
                        BookOpenUtilities.getInstance(requireActivity()).openBook(requireActivity(), event.publication)
                    is BookshelfViewModel.BookshelfEvent.LongClickPublication ->
                        BookInfoBottomSheetDialogFragment.newInstanceForLocal(event.publication, DeleteListener())
                            .show(requireActivity().supportFragmentManager, "Dialog")
                    is BookshelfViewModel.BookshelfEvent.OpenPublicationGroup ->
                        BookListActivity.start(requireContext(), event.item, event.item.toPublicationFilter())
                }
            }
        }
        // groupRequest holds only the latest request, so a new one replaces any dialog already
        // showing.
        lifecycleScope.launch {
            viewModel.getGroupEvents().collect { groupRequest = it }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Disposes the composition when the view lifecycle is destroyed, matching the
            // fragment's view lifetime.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner))
            setContent { PreviewHost { Bookshelf() } }
        }

    @Composable
    private fun Bookshelf() {
        // The sheet starts from the value kept in the view model, so a recreated view reopens it
        // as it was.
        val sheetState = rememberModalBottomSheetState(viewModel.getSheetState().value)
        val options by viewModel.getPublicationFetcher().options.collectAsState()
        val page by viewModel.getPage().collectAsState()
        val scope = rememberCoroutineScope()
        // Each settled sheet value is written back to the view model; this is the value the
        // initial state above reads on the next composition.
        LaunchedEffect(sheetState.currentValue) { viewModel.getSheetState().value = sheetState.currentValue }
        // Back closes the sheet only while it is visible; otherwise the press goes to other
        // handlers.
        BackHandler(sheetState.isVisible) { scope.launch { sheetState.hide() } }

        ModalBottomSheetLayout(
            sheetState = sheetState,
            sheetContent = {
                SortFilterSheet(
                    options,
                    sheetState.currentValue,
                    { viewModel.setSortOrder(it) },
                    { isChecked, type -> viewModel.setFormatVisible(isChecked, type) },
                    { isChecked, status -> viewModel.setStatusVisible(isChecked, status) },
                )
            },
        ) {
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = { Text(stringResource(R.string.bookshelf)) },
                        actions = {
                            IconButton(onClick = { SearchActivity.start(requireContext(), page.searchType) }) {
                                BookshelfIconComposables.searchIconLambda()
                            }
                            IconButton(onClick = { scope.launch { sheetState.show() } }) {
                                BookshelfIconComposables.filterIconLambda()
                            }
                        },
                    )
                },
                floatingActionButton = {
                    page.groupType?.takeIf { viewModel.isGroup(it) }?.let { type ->
                        FloatingActionButton(onClick = { viewModel.onAddGroupItem(type) }) {
                            Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.add))
                        }
                    }
                },
            ) { padding ->
                Box(Modifier.padding(padding)) {
                    // The pager's page index becomes a tab by ordinal. Writing it to the view
                    // model's page flow changes the search target and whether the add button
                    // shows.
                    BookShelfView(viewModel) { viewModel.getPage().value = BookshelfTab.values()[it] }
                }
            }
        }
        // Placed outside the sheet layout; dismissing sets groupRequest to null, which removes the
        // dialog on the next composition.
        groupRequest?.let { GroupItemDialog(it) { groupRequest = null } }
    }

    /** A book's sheet asks to delete it: deleted from the library once the user confirms. */
    private inner class DeleteListener : PublicationActionListener {
        /**
         * Asks for confirmation first; nothing is deleted if the user cancels.
         */
        override fun showDeleteDialog(publication: MPublication) {
            MaterialDialog(requireActivity()).show {
                message(R.string.delete_book)
                positiveButton(R.string.ok) {
                    // Runs in the fragment's lifecycle scope, so it is cancelled if the fragment
                    // is destroyed.
                    lifecycleScope.launch {
                        // The activity is read only after confirmation; if the fragment is no
                        // longer attached, nothing is deleted and no toast is shown.
                        val context = activity ?: return@launch
                        try {
                            // Any exception from the deletion skips the success toast and shows
                            // the failure message instead.
                            viewModel.deleteBookFile(context, publication)
                            ToastHelper.showShortMessage(context, getString(R.string.delete_successfully))
                        } catch (e: Exception) {
                            ToastHelper.showLongMessage(context, getString(R.string.delete_failed))
                        }
                    }
                }
                negativeButton(R.string.cancel)
            }
        }
    }

    /** Names a new category or collection, or renames one. */
    @Composable
    private fun GroupItemDialog(request: BookshelfViewModel.GroupEvent, onDismiss: () -> Unit) {
        // A rename request carries the item. Otherwise the request is taken as an add request,
        // which carries only the type.
        val item = (request as? BookshelfViewModel.GroupEvent.EditGroupItemRequest)?.item
        val type = item?.type ?: (request as BookshelfViewModel.GroupEvent.AddGroupItemRequest).type
        // Keyed on the request, so each new request resets the text: the current name for a
        // rename, empty for an add.
        var name by remember(request) { mutableStateOf(item?.name ?: "") }
        // Confirm saves the trimmed name with the item's id, or id 0 for a new item. It is enabled
        // only for non-blank text, so a name of spaces alone cannot be saved.
        AlertDialog(
            onDismissRequest = onDismiss,
            icon = BookshelfDialogComposables.iconLambda,
            title = { Text(stringResource(if (item == null) R.string.add else R.string.rename)) },
            text = { OutlinedTextField(value = name, onValueChange = { name = it }, label = BookshelfDialogComposables.titleLambda) },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.saveGroupItem(BookshelfItemModel(type, item?.id ?: 0, name.trim()))
                        onDismiss()
                    },
                    enabled = name.isNotBlank(),
                    content = BookshelfDialogComposables.okButtonLambda,
                )
            },
            dismissButton = { TextButton(onClick = onDismiss, content = BookshelfDialogComposables.cancelButtonLambda) },
        )
    }
}
