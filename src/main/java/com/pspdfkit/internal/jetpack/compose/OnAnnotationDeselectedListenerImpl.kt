package com.pspdfkit.internal.jetpack.compose

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/**
 * An implementation class of the [AnnotationManager.OnAnnotationDeselectedListener] that forwards deselection events to [deSelectionCallback].
 */
internal class OnAnnotationDeselectedListenerImpl(
    val deSelectionCallback: (Annotation, Boolean) -> Unit,
) :
    AnnotationManager.OnAnnotationDeselectedListener {
    /**
     * Passes both arguments through unchanged; the owning fragment decides whether anything
     * listens.
     */
    override fun onAnnotationDeselected(annotation: Annotation, automaticallySelected: Boolean) {
        deSelectionCallback(annotation, automaticallySelected)
    }
}
