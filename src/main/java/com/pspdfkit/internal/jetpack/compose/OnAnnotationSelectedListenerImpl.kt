/*
 * Adapts three lambdas to AnnotationManager.OnAnnotationSelectedListener, passing each callback's
 * arguments unchanged to the matching lambda. The prepare lambda's Boolean is returned to the
 * caller as is, so that lambda alone decides the outcome of the prepare step.
 */
package com.pspdfkit.internal.jetpack.compose

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

internal class OnAnnotationSelectedListenerImpl(
    val prepareCallback: (AnnotationSelectionController, Annotation, Boolean) -> Boolean,
    val selectionCallback: (Annotation, Boolean) -> Unit,
    val selectionFinishedCallback: (List<Annotation>, Boolean) -> Unit,
) :
    AnnotationManager.OnAnnotationSelectedListener {
    override fun onAnnotationSelected(annotation: Annotation, automaticallySelected: Boolean) {
        selectionCallback(annotation, automaticallySelected)
    }

    override fun onAnnotationSelectionFinished(annotation: List<Annotation>, automaticallySelected: Boolean) {
        selectionFinishedCallback(annotation, automaticallySelected)
    }

    override fun onPrepareAnnotationSelection(
        controller: AnnotationSelectionController,
        annotation: Annotation,
        automaticallySelected: Boolean,
    ): Boolean {
        // In ComposePdfFragment, this lambda returns true whenever annotationListener has no
        // onPrepareAnnotationSelection set.
        return prepareCallback(controller, annotation, automaticallySelected)
    }
}
