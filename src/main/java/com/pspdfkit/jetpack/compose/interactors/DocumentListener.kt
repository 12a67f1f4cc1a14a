package com.pspdfkit.jetpack.compose.interactors

import android.graphics.PointF
import android.view.MotionEvent

import androidx.compose.runtime.Stable

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument

/**
 * Contains listeners that can be used to be notified about certain events.
 */
@Stable
public class DocumentListener(
    /**
     * Allows users to perform additional configuration of the document as soon as it has been
     * successfully loaded.
     */
    public val onDocumentLoaded: ((document: PdfDocument) -> Unit)? = null,

    /**
     * Called after the document fails to load.
     */
    public val onDocumentLoadFailed: ((exception: Throwable) -> Unit)? = null,

    /**
     * Called when the document is about to be saved with the given save options.
     */
    public val onDocumentSave: ((document: PdfDocument, saveOptions: DocumentSaveOptions) -> Boolean)? = null,

    /** Called when document finishes saving to disk. */
    public val onDocumentSaved: ((document: PdfDocument) -> Unit)? = null,

    /** Called when document receives an error while saving to disk. */
    public val onDocumentSaveFailed: ((document: PdfDocument, exception: Throwable) -> Unit)? = null,

    /**
     * Called when saving the document has been cancelled.
     */
    public val onDocumentSaveCancelled: ((document: PdfDocument) -> Unit)? = null,

    /**
     * Called when you click on a certain position in the document.
     *
     * @return True if the press was handled. false otherwise.
     */
    public val onPageClick: ((
        document: PdfDocument?,
        pageIndex: Int,
        event: MotionEvent?,
        pagePosition: PointF?,
        clickedAnnotation: Annotation?
    ) -> Boolean)? = null,

    /**
     * Called when you click outside of each page.
     *
     * @return True if the press was handled. false otherwise.
     */
    public val onDocumentClick: (() -> Boolean)? = null,

    /**
     * Called when the current page changed.
     */
    public val onPageChanged: ((document: PdfDocument, pageIndex: Int) -> Unit)? = null,

    /**
     * Called when the zoom level changes.
     */
    public val onDocumentZoomed: ((
        document: PdfDocument?,
        pageIndex: Int,
        scaleFactor: Float
    ) -> Unit)? = null,

    /**
     * Called whenever something on this page has been updated.
     */
    public val onPageUpdated: ((document: PdfDocument?, pageIndex: Int) -> Unit)? = null
)
