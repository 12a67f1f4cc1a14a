package com.lanredor.android.ui.reading.toc

import androidx.lifecycle.ViewModelProvider
import com.lanredor.android.ui.reading.ReaderState

/**
 * Supplies the [ViewModelProvider.Factory] that builds a [TocViewModel] for the opened book.
 */
internal class TocViewModelFactory(
    private val openedBook: ReaderState,
) : () -> ViewModelProvider.Factory {
    /**
     * Each call builds a new factory tied to the book given at construction.
     */
    override fun invoke(): ViewModelProvider.Factory = TocViewModel.createFactory(openedBook)
}
