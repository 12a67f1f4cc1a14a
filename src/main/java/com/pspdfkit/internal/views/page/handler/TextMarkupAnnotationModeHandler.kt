/*
 * Serves as the common base for text markup tools. Each subclass passes its tool, handler type and
 * annotation factory through the constructor, and the overrides below simply return them. Creation
 * happens only when the selection covers some text.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.RectF
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Responsible for handling global touch events and creating a new annotation.
 */
internal abstract class TextMarkupAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
    private val tool: AnnotationTool,
    private val type: PageModeHandlerType,
    private val annotationCreator: (Int) -> BaseRectsAnnotation?
) : MarkupAnnotationModeHandler(handler, toolVariant) {

  override val annotationTool: AnnotationTool
    get() = tool

  override val pageModeHandlerType: PageModeHandlerType
    get() = type

  /**
   * Example: an empty selection returns null without calling the factory. A selection with one
   * rect calls the factory with the current pageIndex and returns its result, which may itself be
   * null.
   */
  override fun createAnnotation(selectedTextRects: List<RectF>): BaseRectsAnnotation? {
    if (selectedTextRects.isNotEmpty()) {
      return annotationCreator(pageIndex)
    }
    return null
  }
}
