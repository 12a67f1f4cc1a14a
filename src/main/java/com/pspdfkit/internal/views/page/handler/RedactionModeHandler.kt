/*
 * Creates redaction annotations in one of two modes, chosen when each gesture starts by whether
 * the touch lands on page text. onMarkingUpStarted sets isRedactingText. That flag then decides
 * whether text rects are highlighted or a selection rectangle is drawn, how rects are applied, and
 * how validity is checked. In text mode the base class fills the annotation from the selected text
 * rects. In area mode the dragged screen rectangle is converted to PDF coordinates and used as the
 * only rect. finishEditing removes an annotation that fails the size check, and redactions are
 * never merged.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.RectF
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.annotations.RedactionAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Responsible for handling global touch events and creating a new annotation.
 */
internal class RedactionModeHandler : MarkupAnnotationModeHandler {

  /**
   * Set anew at the start of each gesture by onMarkingUpStarted and read by showSelectionRect,
   * highlightTextRects, applyRectsToAnnotation and isValidAnnotation, so all four follow the same
   * mode.
   */
  private var isRedactingText: Boolean = false

  override val annotationTool: AnnotationTool
    get() = AnnotationTool.REDACTION

  override val pageModeHandlerType: PageModeHandlerType
    get() = PageModeHandlerType.REDACTION_ANNOTATION

  override val onlyIncludeFullWords = false

  /**
   * Only area redactions draw the selection rectangle; text redactions highlight the hit text
   * instead.
   */
  override val showSelectionRect: Boolean
    get() = !isRedactingText

  override fun highlightTextRects(): Boolean = isRedactingText

  constructor(handler: AnnotationCreationSpecialModeHandler, toolVariant: AnnotationToolVariant) : super(handler, toolVariant)

  /**
   * Converts the touch rect from view to PDF coordinates using the page layout's transformation
   * and asks the document for text rects inside it. A missing document or page layout returns
   * false, which falls back to area redaction.
   */
  private fun checkIfTextWasHit(touchRect: RectF): Boolean {
    val document = document ?: return false
    val pageLayout = pageLayout ?: return false
    val pdfToViewMatrix = pageLayout.getPdfToViewTransformation(null)

    val pdfRectF = RectF()
    TransformationUtils.convertViewRectToPdfRect(touchRect, pdfRectF, pdfToViewMatrix)

    return document.getPageTextRects(pageIndex, pdfRectF, true, false).isNotEmpty()
  }

  /**
   * In area mode selectedTextRects is ignored: the screen rect, converted to PDF coordinates,
   * becomes both the bounding box and the single rect. If the page layout is missing, the
   * annotation is left unchanged.
   */
  override fun applyRectsToAnnotation(annotation: BaseRectsAnnotation, selectedTextRects: List<RectF>, selectedScreenRect: RectF) {
    if (isRedactingText) {
      super.applyRectsToAnnotation(annotation, selectedTextRects, selectedScreenRect)
    } else {
      val pageLayout = pageLayout ?: return
      val pdfToViewMatrix = pageLayout.getPdfToViewTransformation(null)

      val pdfRectF = RectF()
      TransformationUtils.convertViewRectToPdfRect(selectedScreenRect, pdfRectF, pdfToViewMatrix)

      annotation.boundingBox = pdfRectF
      annotation.rects = listOf(pdfRectF)
    }
  }

  /**
   * Starts with no rects, whatever selection is passed in; rects are set by
   * applyRectsToAnnotation. Style values are copied from the creation handler's current settings.
   */
  override fun createAnnotation(selectedTextRects: List<RectF>): BaseRectsAnnotation {
    return RedactionAnnotation(pageIndex, listOf()).apply {
      color = handler.color
      fillColor = handler.fillColor
      outlineColor = handler.outlineColor
      overlayText = handler.overlayText
      repeatOverlayText = handler.repeatOverlayText
      repeatOverlayText = handler.repeatOverlayText
    }
  }

  /**
   * The comparisons are strict: a 20 x 30 pt box fails the first check because 20 is not greater
   * than 20, while 21 x 21 passes. A text redaction with any rect passes whatever its size.
   */
  override fun isValidAnnotation(annotation: BaseRectsAnnotation): Boolean {
    // Redaction annotation has a minimum size of 20 pt.
    if (abs(annotation.boundingBox.width()) > MINIMUM_SIZE_PT && abs(annotation.boundingBox.height()) > MINIMUM_SIZE_PT) {
      return true
    }
    // Text redactions are valid as soon as they cover any text.
    if (isRedactingText && annotation.rects.isNotEmpty()) {
      return true
    }
    // Otherwise at least one rect has to reach the minimum size.
    return annotation.rects.any { abs(it.width()) > MINIMUM_SIZE_PT && abs(it.height()) > MINIMUM_SIZE_PT }
  }

  /**
   * An invalid last annotation is removed from its page in a coroutine on the main dispatcher. The
   * reference is cleared at once, so super.finishEditing runs with annotation already null.
   */
  override fun finishEditing() {
    annotation?.let { annotation ->
      val document = document ?: return
      if (!isValidAnnotation(annotation)) {
        // Last edited annotation is too small to be valid, so don't keep it.
        CoroutineScope(Dispatchers.Main).launch {
          document.annotationProvider.removeAnnotationFromPage(annotation)
        }
        this.annotation = null
      }
    }
    super.finishEditing()
  }

  override fun mergeMarkupAnnotations(): Boolean {
    // Redaction annotations are never merged.
    return false
  }

  /**
   * Decides the mode once per gesture, from the starting touch rect only.
   */
  override fun onMarkingUpStarted(touchRect: RectF) {
    isRedactingText = checkIfTextWasHit(touchRect)
  }

  companion object {
    // Minimum width and height (in PDF points) of a valid redaction annotation.
    const val MINIMUM_SIZE_PT = 20
  }
}
