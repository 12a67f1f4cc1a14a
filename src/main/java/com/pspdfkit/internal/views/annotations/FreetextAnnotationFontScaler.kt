/*
 * Provides default logic for refitting a free-text annotation's font size while it is being
 * resized. isContentScalingAvailable decides whether scaling applies to the current drag, and
 * scale then sets a new text size that fits the contents into the new bounding box. Text is
 * measured with paintForFontScalingCalculation, which the implementing class supplies.
 */
package com.pspdfkit.internal.views.annotations

import android.graphics.Paint
import android.view.MotionEvent

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.model.PdfRect
import com.pspdfkit.internal.utilities.TextDrawingUtils
import com.pspdfkit.internal.utilities.padding

interface FreetextAnnotationFontScaler : AnnotationContentScaler {
    val paintForFontScalingCalculation: Paint

    override fun isContentScalingAvailable(
        annotation: Annotation,
        mode: EditMode,
        configuration: PdfConfiguration,
        event: MotionEvent?,
    ): Boolean {
        // Every condition must hold: non-empty contents, a non-null move event, font scaling on
        // resize enabled in the configuration, and a drag on the bottom-right handle.
        return !annotation.contents.isNullOrEmpty() &&
            event != null &&
            event.action == MotionEvent.ACTION_MOVE &&
            configuration.selectedAnnotationFontScalingOnResizeEnabled &&
            mode.editModeHandle.scaleHandle == AnnotationSelectionLayout.ScaleHandle.BOTTOM_RIGHT
    }

    override fun scale(annotation: Annotation, oldBoundingBox: PdfRect, newBoundingBox: PdfRect) {
        annotation.contents.takeIf { !it.isNullOrEmpty() } ?: return
        if (annotation !is FreeTextAnnotation) return
        // A box that keeps its width and height has only moved, so the text size stays as it is.
        if (oldBoundingBox.width() == newBoundingBox.width() && oldBoundingBox.height() == newBoundingBox.height()) return

        // Subtract the padding on both sides from the width and height when calculating the fit text size.
        val padding = annotation.padding * 2
        // Both sides are padded, so with a padding of 3 a 100 by 40 box fits the text into 94 by
        // 34.
        annotation.textSize = TextDrawingUtils.calculateFittedTextSize(
            annotation.contents.orEmpty(),
            paintForFontScalingCalculation,
            newBoundingBox.width() - padding,
            newBoundingBox.height() - padding,
            true,
            true,
            false,
        )
    }
}
