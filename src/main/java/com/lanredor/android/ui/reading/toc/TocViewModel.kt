/*
 * Starts loading the table of contents, with positions, as soon as it is constructed. It publishes
 * the result once into a state flow that the screen's composables collect, and nothing changes the
 * flow afterwards.
 */
package com.lanredor.android.ui.reading.toc

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.lanredor.android.ui.reading.ReaderState
import com.lanredor.android.utils.extensions.android.viewModelFactory
import com.lanredor.android.utils.extensions.readium.tableOfContentsWithPositions
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Link

/** The table of contents of [openedBook], with the position of each entry; null while it loads. */
class TocViewModel(openedBook: ReaderState) : ViewModel() {

    /**
     * Only the init coroutine writes this, and readers get the read-only view below.
     */
    private val mutableUiState = MutableStateFlow<List<Link>?>(null)
    val uiState: StateFlow<List<Link>?> get() = mutableUiState

    init {
        // Runs in viewModelScope, so the work is cancelled when the view model is cleared and is
        // not redone after a rotation.
        viewModelScope.launch { mutableUiState.value = openedBook.publication.tableOfContentsWithPositions() }
    }

    companion object {
        fun createFactory(openedBook: ReaderState): ViewModelProvider.Factory = viewModelFactory { TocViewModel(openedBook) }
    }
}
