/*
 * Builds a searchable table-of-contents tree from Readium links and publishes it as a StateFlow.
 * Query changes are debounced and rebuilt on the default dispatcher, and a non-null query also
 * requests expanding every node. Expand and collapse requests go out as one-shot events on a
 * SharedFlow, while expanded keeps the last requested state.
 */
package com.lanredor.android.ui.reading

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.lanredor.android.utils.extensions.readium.position
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import org.readium.r2.shared.publication.Link

class TocListViewModel(val toc: List<Link>) : ViewModel() {
    private val itemsState = MutableStateFlow<List<TocItem>>(listOf())
    val items: StateFlow<List<TocItem>>
        get() = itemsState.asStateFlow()

    var expanded = false

    enum class ExpandAction { EXPAND, COLLAPSE }

    val query = MutableStateFlow<String?>(null)

    init {
        // Builds once right away with the current query, without waiting for the debounce.
        viewModelScope.launch {
            itemsState.value = buildItems(toc, query.value)
        }

        // Rebuilds the filtered list once the search query settles, expanding everything for a search.
        viewModelScope.launch {
            // collectLatest cancels a rebuild still running when a newer query arrives; the
            // initial null value also passes through, giving one more unfiltered build.
            query.debounce(400L).collectLatest {
                withContext(Dispatchers.Default) {
                    itemsState.value = buildItems(toc, it)
                }
                if (it != null) {
                    expandAll()
                }
            }
        }
    }

    /**
     * With no replay or buffer, an action emitted while nobody collects is dropped, so expandAll
     * and collapseAll only reach collectors already subscribed.
     */
    private val actionsSource = MutableSharedFlow<ExpandAction>()
    val actions: SharedFlow<ExpandAction>
        get() = actionsSource.asSharedFlow()


    /**
     * A link matches when its title contains the query ignoring case, or when any descendant
     * matches, so parents of a hit stay in the list.
     */
    private fun matchesQuery(link: Link, query: String): Boolean {
        if (link.title?.contains(query, true) == true) {
            return true
        } else {
            for (child in link.children) {
                if (matchesQuery(child, query)) {
                    return true
                }
            }
        }
        return false
    }

    private fun buildItems(
        links: List<Link>,
        query: String?
    ): List<TocItem> {
        val filteredLinks = links.filter {
            query == null || matchesQuery(it, query)
        }

        return filteredLinks.map { link ->
            val boldRange = if (query != null) {
                // For title "Chapter One" and query "one", start is 8 and the range is 8..11; a
                // null title or no hit leaves boldRange null.
                val start = link.title?.indexOf(query, ignoreCase = true) ?: -1
                if (start != -1) {
                    val end = start + query.length
                    start..end
                } else null
            } else {
                null
            }

            TocItem(
                link,
                link.position,
                boldRange = boldRange,
                children = buildItems(link.children, query)
            )

        }
    }

    fun collapseAll() = viewModelScope.launch {
        expanded = false
        actionsSource.emit(ExpandAction.COLLAPSE)
    }

    fun expandAll() = viewModelScope.launch {
        expanded = true
        actionsSource.emit(ExpandAction.EXPAND)
    }

    class TocListViewModelFactory(val toc: List<Link>) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(TocListViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return TocListViewModel(toc) as T
            }
            throw IllegalAccessException("Unknown ViewModel class")
        }
    }
}
