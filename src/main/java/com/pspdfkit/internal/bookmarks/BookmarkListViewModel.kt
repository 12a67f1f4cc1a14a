/*
 * Holds the UI state of a bookmark list as an immutable BookmarkListState in a StateFlow, and each
 * setter replaces that state with a copy that changes one field. A BookmarkMetadataResolver built
 * in setDocument is kept outside the state and is only handed to it when setBookmarkList runs, so
 * the document must be set first. Adding or removing a drawable provider, or setting a document,
 * resubscribes to the provider collection and pushes the first list it emits into the current
 * resolver on the main thread.
 */
package com.pspdfkit.internal.bookmarks

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.utilities.RxJavaUtils
import com.pspdfkit.internal.views.adapters.bookmarks.BookmarkMetadataResolver
import com.pspdfkit.internal.views.drawables.PageObjectProviderCollection
import com.pspdfkit.ui.drawable.PdfDrawableProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class BookmarkListViewModel : ViewModel() {
    private val drawableProviderCollection = PageObjectProviderCollection<PdfDrawableProvider>()
    /**
     * Null until setDocument receives both a document and a configuration; the methods that use it
     * do nothing while it is null.
     */
    private var bookmarkMetadataResolver: BookmarkMetadataResolver? = null
    private var updateDrawablesDisposable: Disposable? = null
    private val _state = MutableStateFlow(BookmarkListState())
    val state: StateFlow<BookmarkListState> = _state.asStateFlow()

    fun addDrawableProvider(drawableProvider: PdfDrawableProvider) {
        drawableProviderCollection.addProvider(drawableProvider)
        updateMetadataResolverWithDrawables()
    }

    private fun updateMetadataResolverWithDrawables() {
        // Each call replaces the earlier subscription, so only the latest provider set is pushed,
        // and take(1) ends the subscription after the first emitted list.
        updateDrawablesDisposable = RxJavaUtils.safelyDispose(updateDrawablesDisposable)
        updateDrawablesDisposable = drawableProviderCollection.observeAllProviders()
            .observeOn(AndroidSchedulers.mainThread())
            .take(1)
            .subscribe { drawableProviders ->
                bookmarkMetadataResolver?.setDrawableProviders(drawableProviders)
            }
    }

    fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        _state.update { state -> state.copy(themeConfig = themeConfiguration) }
    }

    fun onBookmarkAdded(bookmark: Bookmark) {
        _state.update { state -> state.copy(addedBookmark = bookmark) }
    }

    fun onPageUpdated(pageIndex: Int) {
        _state.update { state ->
            state.copy(dirtyPages = state.dirtyPages.apply { add(pageIndex) })
        }
    }

    fun removeDrawableProvider(drawableProvider: PdfDrawableProvider) {
        drawableProviderCollection.removeProvider(drawableProvider)
        updateMetadataResolverWithDrawables()
    }

    fun setAddButtonEnabled(enabled: Boolean) {
        _state.update { state -> state.copy(showAddButton = enabled) }
    }

    fun setBookmarkEditingEnabled(enabled: Boolean) {
        _state.update { state -> state.copy(isBookmarkEditing = enabled) }
    }

    fun setBookmarkList(bookmarks: List<Bookmark>) {
        // The resolver is read at call time, so a resolver built by a later setDocument does not
        // reach the state until this method runs again.
        _state.update { state ->
            state.copy(bookmarks = bookmarks, bookmarkMetadataResolver = bookmarkMetadataResolver)
        }
    }

    fun setBookmarkRenamingEnabled(enabled: Boolean) {
        _state.update { state -> state.copy(isBookmarkRenaming = enabled) }
    }

    fun setDocument(context: Context, document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        // Clearing the resolver here leaves the one already copied into the state untouched.
        if (document == null || configuration == null) {
            bookmarkMetadataResolver = null
            return
        }
        // The new resolver is created without drawable providers, so the update below applies any
        // providers that were added earlier.
        bookmarkMetadataResolver = BookmarkMetadataResolver(document, context, configuration)
        updateMetadataResolverWithDrawables()
    }

    fun setRedactionAnnotationPreviewEnabled(redactionAnnotationPreviewEnabled: Boolean) {
        // Does nothing before setDocument has built a resolver, and the value is not carried over
        // to a resolver built later.
        bookmarkMetadataResolver?.isRedactionAnnotationPreviewEnabled = redactionAnnotationPreviewEnabled
    }

    fun setShowPageLabels(showPageLabels: Boolean) {
        _state.update { state -> state.copy(showPageLabels = showPageLabels) }
    }

    fun updateCurrentPageIndex(pageIndex: Int) {
        _state.update { state -> state.copy(currentPageIndex = pageIndex) }
    }

    fun updateParentVisibility(isVisible: Boolean) {
        _state.update { state -> state.copy(isParentVisible = isVisible) }
    }

    companion object {
        /**
         * Ignores modelClass and always builds a fresh BookmarkListViewModel, so it must only be
         * requested for this class.
         */
        val Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return BookmarkListViewModel() as T
            }
        }
    }
}
