package com.pspdfkit.internal.annotations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.views.outline.annotations.ListItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * View model for the annotations list.
 */
internal class AnnotationsListViewModel : ViewModel() {

    /**
     * update() retries its lambda if another writer changed the state first, so every lambda
     * passed to it must be pure and only copy fields.
     */
    private val _state = MutableStateFlow(value = AnnotationsListState())

    /**
     * The current UI state of the annotations list.
     */
    public val state: StateFlow<AnnotationsListState> = _state.asStateFlow()

    /**
     * Applies the given theme configuration to the UI state.
     *
     * @param themeConfiguration The [OutlineViewThemeConfiguration] to apply.
     */
    public fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        _state.update { it.copy(themeConfiguration = themeConfiguration) }
    }

    /**
     * Updates the state to enable or disable annotation editing.
     *
     * @param isEnabled `true` to enable editing, `false` to disable it.
     */
    public fun setAnnotationEditingEnabled(isEnabled: Boolean) {
        _state.update { it.copy(isAnnotationEditingEnabled = isEnabled) }
    }

    /**
     * Updates the state to enable or disable reordering of annotations within the list.
     *
     * @param isReorderingEnabled `true` to allow drag-and-drop reordering, `false` otherwise.
     */
    public fun setAnnotationListReorderingEnabled(isReorderingEnabled: Boolean) {
        _state.update { it.copy(isReorderingEnabled = isReorderingEnabled) }
    }

    /**
     * Sets the document and configuration that the annotations belong to.
     * This also determines if annotation editing capabilities are available.
     *
     * @param document The [InternalPdfDocument] being displayed.
     * @param configuration The current [PdfConfiguration].
     */
    public fun setDocumentConfigurations(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        // Either argument being null disables editing without consulting the feature check. The
        // configuration is still stored on its own.
        val canEditAndFeatureEnabled =
            configuration != null && document != null && Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration)

        _state.update {
            it.copy(
                pdfConfiguration = configuration,
                canEditAnnotations = canEditAndFeatureEnabled,
            )
        }
    }

    /**
     * Updates the list of annotations to be displayed and the loading state.
     *
     * @param annotations The new list of [ListItem] to display.
     * @param isLoading `true` if the list is being updated, `false` otherwise.
     */
    public fun updateAnnotations(annotations: List<ListItem>, isLoading: Boolean) {
        // sortedBy is stable, so items on the same page keep their incoming order. Grouping by
        // page gives each page a single header, e.g. pages [2, 0, 2] become header 0, item, header
        // 2, item, item.
        val sortedListItems = annotations.sortedBy { it.pageIndex }
        val finalList = mutableListOf<ListItem>()
        var lastPageIndex = -1

        sortedListItems.forEach { item ->
            // Keep only the regular items; page headers are inserted here for each new valid page.
            if (item !is ListItem.PageHeaderListItem && item !is ListItem.FooterListItem) {
                val pageIndex = item.pageIndex
                // Items with a negative page index are still listed but never get a header. After
                // sorting they come first.
                if (pageIndex != lastPageIndex && pageIndex > -1) {
                    finalList.add(ListItem.PageHeaderListItem(pageIndex))
                    lastPageIndex = pageIndex
                }
                finalList.add(item)
            }
        }

        // Atomically set the final state.
        _state.update {
            it.copy(
                annotations = finalList,
                isLoading = isLoading,
            )
        }
    }

    /**
     * Updates the state to reflect whether the parent component is visible.
     * This can be used to control UI update behavior.
     *
     * @param isVisible `true` if the parent is visible, `false` otherwise.
     */
    public fun updateParentVisibility(isVisible: Boolean) {
        _state.update { it.copy(isParentVisible = isVisible) }
    }

    public companion object {
        public val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // modelClass is not checked and the cast is unchecked, so this factory may only be
                // asked for this view model.
                return AnnotationsListViewModel() as T
            }
        }
    }
}
