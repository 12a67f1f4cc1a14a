package com.pspdfkit.internal.documentinfo

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class DocumentInfoViewModel : ViewModel() {

    private var pdfDocument: InternalPdfDocument? = null

    @VisibleForTesting
    internal val mutableState: MutableStateFlow<DocumentInfoState> = MutableStateFlow(DocumentInfoState())

    /**
     * This will allow us to changes at runtime, will contain processed list of items.
     */
    val state = mutableState.asStateFlow()

    /**
     * Stores the listeners for edit mode.
     */
    private val viewModeListeners = ListenerCollection<OnDocumentInfoViewModeChangeListener>()

    /**
     * Stores the listeners for saving mode.
     */
    @VisibleForTesting
    internal val saveStateListeners = ListenerCollection<OnDocumentInfoViewSaveListener>()

    /**
     * Leaves editing mode and marks the changes as unsaved when saving fails.
     */
    private val coroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
        // Any failure in the save coroutine lands here. Save listeners are then not notified.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            mutableState.update {
                it.copy(isInEditingMode = false, hasUnsavedChanges = true)
            }
        }
    }

    fun onToggleEditModeFabPressed(context: Context) {
        // The listeners' any() stops at the first listener that returns true, and that true
        // cancels the switch. Later listeners are then not called, and no changes are applied or
        // saved.
        if (state.value.isInEditingMode) {
            // Call all to exit editing mode, so caller can prevent save changes.
            viewModeListeners.takeIf { !it.isEmpty() }?.any { it.onDocumentInfoViewEditingModeExit() }?.let { if (it) return }
            // Apply changes to document.
            state.value.list.flatMap { it.items }.forEach { applyItemChanges(context, it) }
            // Saving runs once, after every item has been applied, so one save covers all fields.
            saveChanges()
        } else {
            // Call all to enter editing mode, so caller can prevent edit mode.
            viewModeListeners.takeIf { !it.isEmpty() }?.any { it.onDocumentInfoViewEditingModeEnter() }?.let { if (it) return }
            // Entering editing mode starts with no unsaved changes.
            mutableState.update { it.copy(isInEditingMode = true, hasUnsavedChanges = false) }
        }
    }

    fun clearState() {
        // Resets only the state. The document and registered listeners are kept.
        mutableState.update { DocumentInfoState() }
    }

    fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        mutableState.update {
            it.copy(themeConfiguration = themeConfiguration)
        }
    }

    fun addOnDocumentInfoViewModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        viewModeListeners.add(listener)
    }

    fun removeOnDocumentInfoViewModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        viewModeListeners.remove(listener)
    }

    fun addOnDocumentInfoViewSaveListener(listener: OnDocumentInfoViewSaveListener) {
        saveStateListeners.add(listener)
    }

    fun removeOnDocumentInfoViewSaveListener(listener: OnDocumentInfoViewSaveListener) {
        saveStateListeners.remove(listener)
    }

    /**
     * Will add the provided [pdfDocument] to the [DocumentInfoViewModel] document property.
     * Then the [pdfDocument] is used to provide items for the [state].
     */
    fun addDocument(context: Context, pdfDocument: InternalPdfDocument) {
        this.pdfDocument = pdfDocument

        mutableState.update {
            it.copy(isReadOnly = pdfDocument.isReadOnly, list = provideItems(context, pdfDocument))
        }
    }

    /**
     * Applies the item changes to be saved.
     */
    private fun applyItemChanges(context: Context, item: DocumentInfoItem) {
        // This does nothing when no document has been added or the document has no metadata.
        pdfDocument?.pdfMetadata?.let {
            when (item.type) {
                DocumentInfoItem.Type.TITLE -> it.title = item.getLabelValue(context)
                DocumentInfoItem.Type.AUTHOR -> it.author = item.getLabelValue(context)
                DocumentInfoItem.Type.SUBJECT -> it.subject = item.getLabelValue(context)
                // Splits on a comma followed by exactly one whitespace character, then drops
                // trailing empty entries. For example, "a, b,c, " becomes ["a", "b,c"].
                DocumentInfoItem.Type.KEYWORDS -> it.keywords = listOf(*item.getLabelValue(context).split(",\\s".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
                // Assumes every PAGE_BINDING item is a PageBindingDocumentInfoItem. An UNKNOWN
                // binding is never written, so the document keeps its current binding.
                DocumentInfoItem.Type.PAGE_BINDING -> {
                    (item as PageBindingDocumentInfoItem).getCurrentPageBinding().takeIf { it != PageBinding.UNKNOWN }?.let { pdfDocument?.pageBinding = it }
                }
                else -> {}
            }
        }
    }

    /**
     * Saves the current document state.
     */
    private fun saveChanges() {
        // The edits were already applied to the in-memory metadata. A read-only document only
        // leaves editing mode and keeps the changes flagged as unsaved.
        if (state.value.isReadOnly) {
            mutableState.update {
                it.copy(isInEditingMode = false, hasUnsavedChanges = true)
            }
            return
        }
        // Without a document, nothing is saved and the state is left unchanged, so editing mode
        // stays on.
        val pdfDocument = pdfDocument ?: return
        // Errors while saving are handled by the coroutine exception handler.
        viewModelScope.launch(coroutineExceptionHandler) {
            // Save listeners are notified even when nothing was modified. A completed save or an
            // unmodified document leaves no unsaved changes.
            pdfDocument.saveIfModified()
            // Notify everyone that we saved the document.
            if (!saveStateListeners.isEmpty()) {
                saveStateListeners.forEach { it.onDocumentInfoChangesSaved(pdfDocument) }
            }
            mutableState.update {
                it.copy(isInEditingMode = false, hasUnsavedChanges = false)
            }
        }
    }

    companion object {

        private const val LOG_TAG = "PSPDF.DocumentInfoVM"

        val Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // The factory ignores modelClass and always builds this view model.
                @Suppress("UNCHECKED_CAST")
                return DocumentInfoViewModel() as T
            }
        }
    }
}
