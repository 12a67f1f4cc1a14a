/*
 * Observes one annotation's z-index reordering: subscribing shows its position on the page,
 * completion refreshes the reordering buttons and records the edit, and an error is only logged.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable

internal class ZIndexEditingPickerObserver(
    private val factory: AnnotationEditingInspectorFactory,
    private val annotation: Annotation,
    private val zIndex: Int,
    private val annotationProvider: AnnotationProvider
) : CompletableObserver {
    override fun onSubscribe(d: Disposable) {
        // Show the page position of the annotation whose z-index is being changed.
        factory.controller.showEditedAnnotationPositionOnThePage(annotation.pageIndex)
    }

    override fun onComplete() {
        factory.checkZIndexReorderingButtonsEnabled(annotation)
        // Records the constructor's zIndex alongside the index the provider reports once the
        // reordering has completed.
        factory.controller.recordAnnotationZIndexEdit(
            annotation,
            zIndex,
            annotationProvider.getZIndex(annotation)
        )
    }

    override fun onError(e: Throwable) {
        PdfLog.e("PSPDF.AnnotEditIFactory", "Annotation z-index reordering action could not be performed", e)
    }
}
