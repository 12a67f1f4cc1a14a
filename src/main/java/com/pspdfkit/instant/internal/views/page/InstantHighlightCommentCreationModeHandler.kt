/*
 * Creates highlight annotations for the Instant comment tool by reusing the base highlight flow
 * with three changes. Each new highlight is marked as an Instant comment root, merging of markup
 * annotations is turned off, and the annotation editor opens as soon as the highlight is added.
 */
package com.pspdfkit.instant.internal.views.page

import android.graphics.RectF
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.views.page.handler.HighlightAnnotationModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

@StabilityInferred(parameters = 1)
internal class InstantHighlightCommentCreationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant
) :
    HighlightAnnotationModeHandler(handler, toolVariant) {
    override val annotationTool: AnnotationTool
        get() = AnnotationTool.INSTANT_HIGHLIGHT_COMMENT

    /**
     * When the base handler returns null, for example because it made no annotation from the
     * rects, null is passed through unmarked.
     */
    protected override fun createAnnotation(selectedTextRects: List<RectF>): BaseRectsAnnotation? {
        val highlightAnnotation = super.createAnnotation(selectedTextRects)
        if (highlightAnnotation != null) {
            highlightAnnotation.internal.markAsInstantCommentRoot()
            return highlightAnnotation
        }
        return null
    }

    /**
     * Returning false turns off markup merging, so a new highlight is never combined with existing
     * ones.
     */
    protected override fun mergeMarkupAnnotations(): Boolean {
        return false
    }

    protected override fun onNewAnnotationAdded(
        addedAnnotation: BaseRectsAnnotation,
        handler: AnnotationCreationSpecialModeHandler
    ) {
        // The base handling of the added annotation runs first, and only then does the editor open
        // for it.
        super.onNewAnnotationAdded(addedAnnotation, handler)
        handler.showAnnotationEditor(addedAnnotation)
    }
}
