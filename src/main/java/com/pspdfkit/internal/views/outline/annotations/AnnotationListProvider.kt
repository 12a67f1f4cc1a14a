package com.pspdfkit.internal.views.outline.annotations

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.RxJavaUtils
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Collections
import java.util.EnumSet
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AnnotationListProvider(
    listedAnnotationTypes: EnumSet<AnnotationType>,
    private val listener: AnnotationProviderListener,
    private val onEditRecordedListener: OnEditRecordedListener?
) {
    interface AnnotationProviderListener {
        /**
         * The contents of the annotation list changed.
         * @param annotationItems New list of annotation items.
         * @param annotationUpdatesInProgress Indicates if there are more pages being fetched for this document.
         */
        fun onAnnotationsUpdated(annotationItems: List<ListItem>, annotationUpdatesInProgress: Boolean)
    }

    var document: InternalPdfDocument? = null

    var configuration: PdfConfiguration? = null

    var listedAnnotationTypes = listedAnnotationTypes

    var annotationListReorderingEnabled = true

    /**
     * A disposable for the current annotation fetch operations.
     */
    private var annotationFetchDisposable: Disposable? = null

    private val annotations = mutableListOf<ListItem>()

    /**
     * Will reset all fields of the form element to their default values
     */
    private fun clearFormElement(formListItem: ListItem.FormListItem) {
        formListItem.formElement.formField.reset()
    }

    /**
     * Deletes annotation from the document
     */
    private fun deleteAnnotation(annotationListItem: ListItem.AnnotationListItem) {
        document?.annotationProvider?.removeAnnotationFromPage(annotationListItem.annotation)
    }

    /**
     * Gets [ListItem]s for supported annotations on passed document page.
     * @param document document to find annotation in.
     * @param page page index where annotations are located.
     * @return a Single observable with a list of all found annotations.
     */
    private fun getAnnotationListItemsForPage(document: PdfDocument, page: Int): Single<List<ListItem>> {
        return document.annotationProvider.getAnnotationsAsync(page)
            .flatMapObservable { annotations ->
                annotations.reverse()
                Observable.fromIterable(annotations)
            }
            .filter { annotation ->
                listedAnnotationTypes.contains(annotation.type) && PresentationUtils.isAnnotationRendered(annotation)
            }
            .map { annotation ->
                val canBeReordered = annotationListReorderingEnabled
                // A widget annotation without a form element is listed as a plain annotation item.
                val formElement = if (annotation is WidgetAnnotation) annotation.formElement else null
                if (formElement != null) {
                    ListItem.FormListItem(annotation, formElement, canBeReordered)
                } else {
                    ListItem.AnnotationListItem(annotation, canBeReordered)
                }
            }.toList()
    }

    private fun internalRemove(item: ListItem) {
        // With no configuration nothing is removed, but removeItem still notifies the listener.
        configuration?.let { config ->
            if (!item.canBeEdited(config)) {
                return // Only annotations that can be edited can be removed.
            }
            when (item) {
                is ListItem.AnnotationListItem -> deleteAnnotation(item)
                is ListItem.FormListItem -> clearFormElement(item)
                else -> return // Others cannot be removed.
            }
            annotations.remove(item)
        }
    }

    /**
     * Swaps the positions of the two given items. Calls internal functions to update the ZIndex, both in the document and internally.
     *
     * @param annotation The [ListItem] to be moved.
     * @param destinationAnnotation The [ListItem] that is at the destination of the move.
     * @param moveDirection The offset added to the destination's list position and z-index.
     */
    private fun swapZIndex(annotation: ListItem, destinationAnnotation: ListItem, moveDirection: Int) {
        val currentDocument = document ?: return
        var from = annotations.indexOf(annotation)
        val toPosition = annotations.indexOf(destinationAnnotation)
        val sourcePdfAnnotation = annotation.annotation
        // toPosition + moveDirection must be a valid index in the list; that item's z-index,
        // offset by moveDirection, becomes the new z-index of the source.
        val destinationPdfAnnotation = annotations[toPosition + moveDirection].annotation

        if (sourcePdfAnnotation != null && destinationPdfAnnotation != null) {
            // The document move is started and not awaited, so the list below is reordered and
            // reported before the z-index change completes.
            currentDocument.annotationProvider
                .getZIndexAsync(destinationPdfAnnotation)
                .flatMapCompletable { index -> currentDocument.annotationProvider.moveAnnotationAsync(sourcePdfAnnotation, index + moveDirection) }
                .subscribe()
        }

        // Update the list with the swapped items.
        if (from < toPosition) {
            while (from < toPosition) {
                // Moves the item forward one slot per swap so the items between keep their order.
                // For example, from = 1 and toPosition = 3 swaps (1,2) then (2,3), leaving the
                // item at index 3.
                Collections.swap(annotations, from, ++from)
            }
        } else {
            var target = toPosition + 1
            while (target <= from) {
                // The bound toPosition + 1 never changes, so this moves the item back one slot per
                // swap until from equals toPosition. For example, from = 3 and toPosition = 1
                // swaps (3,2) then (2,1).
                Collections.swap(annotations, from, --from)
            }
        }
        listener.onAnnotationsUpdated(annotations, false)
    }

    /**
     * Swaps the annotationItems given as annotation and destinationAnnotation.
     */
    fun onAnnotationSwap(annotation: ListItem, destinationAnnotation: ListItem, moveDirection: Int) {
        // With no configuration the swap is silently ignored.
        configuration?.let { config ->
            if (!annotation.canBeReordered(config)) {
                throw IllegalStateException("Annotations can't be reordered.")
            }
            when (annotation) {
                is ListItem.AnnotationListItem, is ListItem.FormListItem -> swapZIndex(annotation, destinationAnnotation, moveDirection)
                else -> throw IllegalStateException("Only list items that are annotations can be swapped.")
            }
        }
    }

    fun refreshAnnotations() {
        val currentDocument = document ?: return

        // Clear annotation list.
        annotationFetchDisposable = RxJavaUtils.safelyDispose(annotationFetchDisposable)
        annotations.clear()
        listener.onAnnotationsUpdated(emptyList(), true)

        // Now fetch all annotations from the document.
        if (currentDocument.pageCount > MAX_PAGES_TO_CHECK) {
            // The page count in this message matches MAX_PAGES_TO_CHECK.
            PdfLog.w(LOG_TAG, "Only loading annotations from first 2000 pages into annotation list.")
        }
        // flatMapSingle appends each page's items as its Single completes, so pages are not
        // guaranteed to arrive in page order.
        annotationFetchDisposable = Observable.range(0, min(currentDocument.pageCount, MAX_PAGES_TO_CHECK))
            .flatMapSingle { pageIndex -> getAnnotationListItemsForPage(currentDocument, pageIndex) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // Runs on completion, error or disposal. The final update reports no fetch in
                // progress, and clearing the disposable is what removeItem and removeAllItems read
                // as the fetch having ended.
                listener.onAnnotationsUpdated(annotations, false)
                annotationFetchDisposable = null
            }
            .filter { it.isNotEmpty() }
            .subscribe({ listItems ->
                annotations.addAll(listItems)
                listener.onAnnotationsUpdated(annotations, true)
            }, {
                PdfLog.w(LOG_TAG, "Failed to load annotations for the annotation list.")
            })
    }

    /**
     * Calls delete/clear on all the annotationItems and forms that can be edited.
     */
    fun removeAllItems() {
        val config = configuration ?: return
        val editableItems = annotations.filter { it.canBeEdited(config) }
        val formListItems = editableItems.filterIsInstance<ListItem.FormListItem>()
        val annotationListItems = editableItems.filterIsInstance<ListItem.AnnotationListItem>()
        // The removals run later on the main dispatcher, while the list is updated and the
        // listener notified right away.
        CoroutineScope(Dispatchers.Main).launch {
            formListItems.forEach {
                clearFormElement(it)
            }
            document?.annotationProvider?.let { provider ->
                provider.createCompoundEditForAction(onEditRecordedListener) {
                    annotationListItems.forEach {
                        provider.removeAnnotationFromPage(it.annotation)
                    }
                }
            }
        }
        annotations.removeAll(editableItems)
        listener.onAnnotationsUpdated(annotations, annotationFetchDisposable != null)
    }

    /** Removes the list item from the list and then notifies that the list has changed. */
    fun removeItem(item: ListItem) {
        internalRemove(item)
        listener.onAnnotationsUpdated(annotations, annotationFetchDisposable != null)
    }

    /** Stops any annotation updates and notifies listeners. */
    fun stopAnnotationUpdate() {
        // If our fetch operation is currently ongoing, this will dispose the fetch, terminate the rx stream and call doFinally
        annotationFetchDisposable = RxJavaUtils.safelyDispose(annotationFetchDisposable)
        listener.onAnnotationsUpdated(annotations, false)
    }

    companion object {
        private const val LOG_TAG = "PSPDF.AnnotListProvider"
        private const val MAX_PAGES_TO_CHECK = 2000
    }
}
