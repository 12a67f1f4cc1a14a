/*
 * Extends PdfUiFragment so that viewer events go to three mutable listener holders:
 * documentListener, annotationListener and uiListener. Each overridden document callback invokes
 * the matching nullable lambda. It falls back to the superclass behaviour only when that lambda is
 * unset. For Boolean callbacks, the lambda's result replaces the default. Annotation selection,
 * deselection, scroll-state and immersive-mode forwarding is wired in onDocumentLoaded, by
 * registering the adapter objects and this fragment on the inner PdfFragment. The adapters'
 * lambdas read annotationListener at call time, so assigning new listener objects later affects
 * later events.
 */
package com.pspdfkit.internal.jetpack.compose

import android.graphics.PointF
import android.view.MotionEvent
import androidx.lifecycle.Lifecycle
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.jetpack.compose.interactors.AnnotationListener
import com.pspdfkit.jetpack.compose.interactors.DocumentConnection
import com.pspdfkit.jetpack.compose.interactors.DocumentListener
import com.pspdfkit.jetpack.compose.interactors.UiListener
import com.pspdfkit.listeners.scrolling.DocumentScrollListener
import com.pspdfkit.listeners.scrolling.ScrollState
import com.pspdfkit.ui.ImmersiveModeCallback
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/**
 * [PdfUiFragment] implementation used by the Jetpack Compose integration.
 *
 * Forwards PSPDFKit callbacks to the listener fields; when a listener callback is not set, the default behaviour of [PdfUiFragment] is used.
 */
internal class ComposePdfFragment :
    PdfUiFragment(), DocumentConnection, ImmersiveModeCallback, DocumentScrollListener {

    /**
     * Callback that is invoked once the document has been successfully loaded.
     */
    internal var onDocumentLoadedCallback: () -> Unit = {}

    /**
     * Listener for document callbacks.
     */
    var documentListener = DocumentListener()

    /**
     * Listener for annotation specific callbacks.
     */
    var annotationListener = AnnotationListener()

    /**
     * Listener for pspdfkit ui callbacks.
     */
    var uiListener = UiListener()

    /**
     * The [OnAnnotationSelectedListenerImpl] implementation that consume the corresponding callbacks from the listener arguments.
     */
    private val annotationSelectedListener = OnAnnotationSelectedListenerImpl(
        prepareCallback = { controller: AnnotationSelectionController, annotation: Annotation, automaticallySelected: Boolean ->
            annotationListener.onPrepareAnnotationSelection?.invoke(
                controller,
                annotation,
                automaticallySelected,
            ) ?: true
        },
        selectionCallback = { annotation: Annotation, automaticallySelected: Boolean ->
            annotationListener.onAnnotationSelected?.invoke(
                annotation,
                automaticallySelected,
            )
        },
        selectionFinishedCallback = { annotation: List<Annotation>, automaticallySelected: Boolean ->
            annotationListener.onAnnotationSelectionFinished?.invoke(
                annotation,
                automaticallySelected,
            )
        },
    )

    /**
     * This is implementing the deselection callback, it is called from the [OnAnnotationDeselectedListenerImpl], which implements the [AnnotationManager.OnAnnotationDeselectedListener].
     */
    private val annotationDeselectedListener =
        OnAnnotationDeselectedListenerImpl { annotation: Annotation, automaticallySelected: Boolean ->
            annotationListener.onAnnotationDeselected?.invoke(annotation, automaticallySelected)
        }

    /**
     * Exposes the annotation configuration registry.
     *
     * @return The registry associated with the current [PdfFragment].
     */
    override fun getAnnotationConfigurationRegistry(): AnnotationConfigurationRegistry {
        // Reads the registry from the inner PdfFragment on every call instead of caching it.
        return requirePdfFragment().annotationConfiguration
    }

    /**
     * The safe call makes this a silent no-op when no inner PdfFragment is present.
     */
    override fun addAnnotationToPage(annotation: Annotation, shouldRefresh: Boolean) {
        getPdfFragment()?.addAnnotationToPage(annotation, shouldRefresh)
    }

    /**
     * onDocumentLoadedCallback runs first and unconditionally, even when a custom onDocumentLoaded
     * listener suppresses the superclass handling.
     */
    override fun onDocumentLoaded(document: PdfDocument) {
        onDocumentLoadedCallback()
        // A set Unit-returning lambda yields Unit, which is non-null, so the run block and the
        // superclass call execute only when onDocumentLoaded is unset.
        documentListener.onDocumentLoaded?.invoke(document) ?: run {
            super.onDocumentLoaded(document)
        }
        // Annotation and scroll forwarding is registered only here, so selections, deselections
        // and scroll-state changes reach annotationListener and uiListener only from the first
        // loaded document onward.
        requirePdfFragment().addOnAnnotationSelectedListener(annotationSelectedListener)
        requirePdfFragment().addOnAnnotationDeselectedListener(annotationDeselectedListener)
        requirePdfFragment().addDocumentScrollListener(this)
        // Sends immersive-mode changes to isImmersiveModeEnabled below, which passes them to
        // uiListener.
        implementation.setImmersiveModeCallback(this)
    }

    /**
     * When the lambda is set, its result decides whether the click is treated as handled;
     * otherwise the superclass decides.
     */
    override fun onDocumentClick(): Boolean {
        return documentListener.onDocumentClick?.invoke() ?: super.onDocumentClick()
    }

    /**
     * The superclass handling runs only when no onDocumentLoadFailed lambda is set, so a custom
     * lambda fully replaces it.
     */
    override fun onDocumentLoadFailed(exception: Throwable) {
        documentListener.onDocumentLoadFailed?.invoke(exception) ?: run {
            super.onDocumentLoadFailed(
                exception,
            )
        }
    }

    /**
     * The custom lambda's Boolean, when present, is returned instead of the superclass result to
     * answer whether the save should go ahead.
     */
    override fun onDocumentSave(document: PdfDocument, saveOptions: DocumentSaveOptions): Boolean {
        return documentListener.onDocumentSave?.invoke(document, saveOptions)
            ?: super.onDocumentSave(document, saveOptions)
    }

    /**
     * The document is nullable here and is passed on unchanged, whether to the lambda or to the
     * superclass.
     */
    override fun onDocumentSaveCancelled(document: PdfDocument?) {
        documentListener.onDocumentSaveCancelled?.invoke(document) ?: run {
            super.onDocumentSaveCancelled(
                document,
            )
        }
    }

    override fun onDocumentSaveFailed(document: PdfDocument, exception: Throwable) {
        documentListener.onDocumentSaveFailed?.invoke(document, exception) ?: run {
            super.onDocumentSaveFailed(
                document,
                exception,
            )
        }
    }

    override fun onDocumentSaved(document: PdfDocument) {
        documentListener.onDocumentSaved?.invoke(document) ?: run {
            super.onDocumentSaved(
                document,
            )
        }
    }

    /**
     * Same pattern as the other Unit callbacks: the superclass runs only when onDocumentZoomed is
     * unset. pageIndex and scale are passed through unchanged.
     */
    override fun onDocumentZoomed(document: PdfDocument, pageIndex: Int, scale: Float) {
        documentListener.onDocumentZoomed?.invoke(document, pageIndex, scale) ?: run {
            super.onDocumentZoomed(
                document,
                pageIndex,
                scale,
            )
        }
    }

    override fun onPageChanged(document: PdfDocument, pageIndex: Int) {
        documentListener.onPageChanged?.invoke(document, pageIndex) ?: run {
            super.onPageChanged(
                document,
                pageIndex,
            )
        }
    }

    /**
     * The nullable event, point and annotation are passed through as received, so a custom
     * onPageClick must handle nulls itself.
     */
    override fun onPageClick(
        document: PdfDocument,
        pageIndex: Int,
        event: MotionEvent?,
        documentPoint: PointF?,
        clickedAnnotation: Annotation?,
    ): Boolean {
        // The lambda's result replaces the default click handling, so returning a value here
        // decides the outcome instead of the superclass.
        return documentListener.onPageClick?.invoke(
            document,
            pageIndex,
            event,
            documentPoint,
            clickedAnnotation,
        )
            ?: super.onPageClick(
                document,
                pageIndex,
                event,
                documentPoint,
                clickedAnnotation,
            )
    }

    override fun onPageUpdated(document: PdfDocument, pageIndex: Int) {
        documentListener.onPageUpdated?.invoke(document, pageIndex) ?: run {
            super.onPageUpdated(
                document,
                pageIndex,
            )
        }
    }

    /**
     * Has no superclass fallback: the event is dropped when onDocumentScroll is unset.
     */
    override fun onScrollStateChanged(state: ScrollState) {
        uiListener.onDocumentScroll?.invoke(state)
    }

    /**
     * Like the scroll state, immersive-mode changes are dropped when onImmersiveModeEnabled is
     * unset.
     */
    override fun isImmersiveModeEnabled(enabled: Boolean) {
        uiListener.onImmersiveModeEnabled?.invoke(enabled)
    }

    /**
     * Scroll offsets are ignored; only scroll-state changes are forwarded to uiListener.
     */
    override fun onDocumentScrolled(startX: Int, startY: Int, endX: Int, endY: Int, maxEndX: Int, maxEndY: Int) {
    }

    /**
     * Navigates to the specified page index in the current [PdfFragment], if available.
     *
     * @param index Zero-based page index to display.
     */
    override fun setPageIndex(index: Int) {
        // The request is dropped, not queued, when the inner fragment is missing or not yet
        // CREATED. For example, before the PdfFragment exists, getPdfFragment() is null, null ==
        // true is false, and the page index stays unchanged.
        if (getPdfFragment()?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.CREATED) == true) {
            getPdfFragment()?.pageIndex = index
        }
    }
}
